package unity.functions;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.temporal.ChronoUnit;
import unity.engine.Tuple;

/**
 * A date plus an interval (or a number of days).
 */
public class F_Adddate extends Function {
	/**
	 * Creates date + interval; the result has the date's type.
	 */
	public F_Adddate(Expression left, Expression right) {
		super(left.getReturnType(), left, right);
	}

	/**
	 * Returns the parameter types: a date, then an interval or number of days.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.DATE, Types.OTHER};
	}

	/**
	 * Returns the shifted date, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		return shift(values(t), args[1], 1, returnType);
	}

	/**
	 * Shifts the date v[0] by sign times the amount v[1] in the unit of the interval (DAY for a plain number).
	 */
	static Object shift(Object[] v, Expression interval, int sign, int type) {
		if (v == null)
			return null;
		// A plain number counts as days. ChronoUnit constants are plural, so the unit gets an S,
		// e.g. MONTH becomes MONTHS; an unknown unit throws IllegalArgumentException.
		String unit = interval instanceof Interval ? ((Interval) interval).unit : "DAY";
		// A sign of -1 makes this subtraction for F_Datesub. The amount is truncated to a whole
		// number, so 2.7 days shifts by 2.
		long n = sign * ((Number) convert(v[1], Types.BIGINT)).longValue();
		Timestamp d = (Timestamp) convert(v[0], Types.TIMESTAMP);
		// The arithmetic is done on LocalDateTime, where adding months clamps to the last day of
		// the target month, and the result is converted back to the date's own type.
		return convert(Timestamp.valueOf(d.toLocalDateTime().plus(n, ChronoUnit.valueOf(unit + "S"))), type);
	}
}
