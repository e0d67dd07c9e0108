package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * LENGTH(s): the number of characters of the string.
 */
public class F_Length extends Function {
	/**
	 * Creates LENGTH(e).
	 */
	public F_Length(Expression e) {
		super(Types.INTEGER, e);
	}

	/**
	 * Returns the parameter types: one string.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.VARCHAR};
	}

	/**
	 * Returns the length, null for null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object v = args[0].evaluate(t);
		// Counts the UTF-16 units of the value's text, so a number's length is that of its text;
		// 12.50 gives 5.
		return v == null ? null : v.toString().length();
	}
}
