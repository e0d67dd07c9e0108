package unity.predicates;

import java.util.List;

/**
 * IN: the left value equals one of the right list's values (an expression list or a subquery result).
 */
public class In extends Predicate {
	private static final long serialVersionUID = 1L;

	private final boolean negated;

	/** Creates IN, or NOT IN when negated. */
	public In(boolean negated) {
		this.negated = negated;
	}

	/** True when the value is in the list (not in it, for NOT IN); a null value never matches. */
	public boolean evaluate(Object left, Object right) {
		// A list left operand tests only its first value.
		Object l = first(left);
		if (l == null)
			return false;
		for (Object v : (List<?>) right) {
			Integer c = compare(l, v);
			// compare gives null for a null list value, so nulls in the list are skipped, and NOT
			// IN still holds when nothing else matches.
			if (c != null && c == 0)
				return !negated;
		}
		return negated;
	}
}
