package unity.predicates;

import java.sql.SQLException;
import java.util.List;

/**
 * op ANY (or SOME): the inner comparison holds for at least one value of the right list.
 */
public class Any extends Predicate {
	private static final long serialVersionUID = 1L;

	private final Predicate inner;

	/** Creates the quantifier over the inner comparison. */
	public Any(Predicate p) {
		inner = p;
	}

	/** True when the inner comparison holds for some value of the list. */
	public boolean evaluate(Object left, Object right) throws SQLException {
		// The right operand must be a List, and an empty list gives false. The loop stops at the
		// first value that satisfies the inner comparison.
		for (Object v : (List<?>) right)
			if (inner.evaluate(left, v))
				return true;
		return false;
	}
}
