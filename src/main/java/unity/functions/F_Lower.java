package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * LOWER(s): the string in lower case.
 */
public class F_Lower extends Function {
	/**
	 * Creates LOWER(e).
	 */
	public F_Lower(Expression e) {
		super(Types.VARCHAR, e);
	}

	/**
	 * Returns the parameter types: one string.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.VARCHAR};
	}

	/**
	 * Returns the value in lower case, null for null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object v = args[0].evaluate(t);
		// Uses the default locale's case rules. A value that is not a string is lower-cased
		// through its toString text.
		return v == null ? null : v.toString().toLowerCase();
	}
}
