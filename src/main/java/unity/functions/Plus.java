package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * Addition, or concatenation when either side is a string.
 */
public class Plus extends Function {
	/**
	 * Creates left + right (VARCHAR when either side is a string type).
	 */
	public Plus(Expression left, Expression right) {
		super(isString(left.getReturnType()) || isString(right.getReturnType()) ? Types.VARCHAR : numericType(left.getReturnType(), right.getReturnType()), left, right);
	}

	/**
	 * Returns the sum or the concatenation, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object[] v = values(t);
		// Concatenation also happens at run time when either value is a String, even if the
		// declared type is numeric; '1' + 2 gives '12'.
		if (v != null && (returnType == Types.VARCHAR || v[0] instanceof String || v[1] instanceof String))
			return v[0].toString() + v[1];
		return arith('+', v);
	}
}
