package unity.functions;

import java.sql.SQLException;
import unity.engine.Tuple;

/**
 * A date interval: an amount of a unit (DAY, WEEK, MONTH, YEAR, HOUR, MINUTE, SECOND).
 */
public class Interval extends Expression {
	private final Expression amount;
	final String unit;

	/**
	 * Creates the interval of the amount in the unit.
	 */
	public Interval(Expression amount, String unit) {
		this.amount = amount;
		// The unit is upper-cased so that F_Adddate can build a ChronoUnit name from it. The type
		// is the amount's type, not a date type.
		this.unit = unit.toUpperCase();
		returnType = amount.getReturnType();
	}

	/**
	 * Returns the amount.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		return amount.evaluate(t);
	}
}
