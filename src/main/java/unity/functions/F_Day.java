package unity.functions;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * DAY(d): the day of the month of a date.
 */
public class F_Day extends Function {
	/**
	 * Creates DAY(e).
	 */
	public F_Day(Expression e) {
		super(Types.INTEGER, e);
	}

	/**
	 * Returns the parameter types: one date.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.DATE};
	}

	/**
	 * Returns the day of the month, null for null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object v = args[0].evaluate(t);
		// Any value that convert turns into a Date works, such as a timestamp string. A value that
		// does not convert comes back unchanged, and the cast then throws ClassCastException.
		return v == null ? null : ((Date) convert(v, Types.DATE)).toLocalDate().getDayOfMonth();
	}
}
