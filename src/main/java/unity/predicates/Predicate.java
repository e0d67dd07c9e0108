package unity.predicates;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.List;

/**
 * A binary comparison applied to two evaluated values. A null value never matches; a list operand (a
 * subquery's result) compares as its first value.
 */
public abstract class Predicate implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** Applies the predicate to two values: by default compares them and tests the result. */
	public boolean evaluate(Object left, Object right) throws SQLException {
		Integer c = compare(first(left), first(right));
		// A null result from a null operand makes every comparison false, NotEqual included.
		return c != null && test(c);
	}

	/** Tests the result of comparing the left value to the right one (negative, zero, positive). */
	protected boolean test(int c) {
		// The default rejects every result; comparison subclasses override it.
		return false;
	}

	/** Returns the first value of a list operand (null when empty), or the value itself. */
	public static Object first(Object o) {
		if (!(o instanceof List))
			return o;
		List<?> l = (List<?>) o;
		// An empty list, such as a subquery with no rows, reads as null.
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Compares two values: null when either is null; numbers (booleans as 1 and 0) by value across
	 * classes; values of related classes by their natural order; others by their text.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static Integer compare(Object l, Object r) {
		if (l == null || r == null)
			return null;
		// Booleans become 1 or 0 so they compare with numbers; true equals 1.
		if (l instanceof Boolean)
			l = (Boolean) l ? 1 : 0;
		if (r instanceof Boolean)
			r = (Boolean) r ? 1 : 0;
		if (l instanceof Number && r instanceof Number) {
			// Any floating operand forces a double comparison. Otherwise BigDecimal on the text
			// compares Long, Integer and BigDecimal exactly; 2 against 2.00 gives 0.
			if (l instanceof Double || l instanceof Float || r instanceof Double || r instanceof Float)
				return Double.compare(((Number) l).doubleValue(), ((Number) r).doubleValue());
			return new BigDecimal(l.toString()).compareTo(new BigDecimal(r.toString()));
		}
		// Checking the class in both directions keeps compareTo from getting an unrelated type.
		if (l instanceof Comparable && (l.getClass().isInstance(r) || r.getClass().isInstance(l)))
			return ((Comparable) l).compareTo(r);
		// The fallback compares text lexicographically, so "10" sorts before "9".
		return l.toString().compareTo(r.toString());
	}
}
