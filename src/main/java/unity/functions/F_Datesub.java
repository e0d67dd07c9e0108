package unity.functions;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.temporal.ChronoUnit;
import unity.engine.Attribute;
import unity.engine.Tuple;

/**
 * A date minus an interval (or a number of days), or the days between two dates.
 */
public class F_Datesub extends Function {
	/**
	 * Creates left - right: the date's type less an interval or number, else INTEGER days.
	 */
	public F_Datesub(Expression left, Expression right) {
		// The result type depends on the right operand: a date or string there means an INTEGER
		// day difference.
		super(right instanceof Interval || Attribute.isNumberType(right.getReturnType()) ? left.getReturnType() : Types.INTEGER, left, right);
	}

	/**
	 * Returns the parameter types: a date, then an interval, a number of days or a date.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.DATE, Types.OTHER};
	}

	/**
	 * Returns the shifted date or the days between the dates, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object[] v = values(t);
		// An interval or a number shifts backwards, with a number counting as days. A null row
		// also goes to shift, which returns null for it.
		if (v == null || args[1] instanceof Interval || v[1] instanceof Number)
			return F_Adddate.shift(v, args[1], -1, returnType);
		Timestamp a = (Timestamp) convert(v[0], Types.TIMESTAMP), b = (Timestamp) convert(v[1], Types.TIMESTAMP);
		// Counts whole days from b to a, positive when a is later. The time of day counts, so 23
		// hours apart gives 0.
		return (int) ChronoUnit.DAYS.between(b.toLocalDateTime(), a.toLocalDateTime());
	}
}
