package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * Bitwise OR.
 */
public class F_Bitor extends Function {
	/**
	 * Creates left | right.
	 */
	public F_Bitor(Expression left, Expression right) {
		super(numericType(left.getReturnType(), right.getReturnType()), left, right);
	}

	/**
	 * Returns the parameter types: any two.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.OTHER, Types.OTHER};
	}

	/**
	 * Returns left | right, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		// Operands are truncated to integers first, so 5 | 2.5 gives 7. Negative values use
		// BigInteger two's complement.
		return arith('|', values(t));
	}
}
