package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * Bitwise XOR.
 */
public class F_Bitxor extends Function {
	/**
	 * Creates left ^ right.
	 */
	public F_Bitxor(Expression left, Expression right) {
		super(numericType(left.getReturnType(), right.getReturnType()), left, right);
	}

	/**
	 * Returns the parameter types: any two.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.OTHER, Types.OTHER};
	}

	/**
	 * Returns left ^ right, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		// Operands are truncated to integers first, so 6 ^ 3 gives 5. Here ^ is XOR, not a power.
		return arith('^', values(t));
	}
}
