package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * UPPER(s): the string in upper case.
 */
public class F_Upper extends Function {
	/**
	 * Creates UPPER(e).
	 */
	public F_Upper(Expression e) {
		super(Types.VARCHAR, e);
	}

	/**
	 * Returns the parameter types: one string.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.VARCHAR};
	}

	/**
	 * Returns the value in upper case, null for null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object v = args[0].evaluate(t);
		return v == null ? null : v.toString().toUpperCase();
	}
}
