package unity.predicates;

import java.sql.SQLException;
import java.util.List;

/**
 * op ALL: the inner comparison holds for every value of the right list (true for an empty list).
 */
public class All extends Predicate {
	private static final long serialVersionUID = 1L;

	private final Predicate inner;

	/** Creates the quantifier over the inner comparison. */
	public All(Predicate p) {
		inner = p;
	}

	/** True when the inner comparison holds for every value of the list. */
	public boolean evaluate(Object left, Object right) throws SQLException {
		// The right operand must be a List. An empty list skips the loop, so ALL holds. The loop
		// stops at the first failing value.
		for (Object v : (List<?>) right)
			if (!inner.evaluate(left, v))
				return false;
		return true;
	}
}
