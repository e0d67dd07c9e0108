package unity.predicates;

/**
 * IS NULL, or IS NOT NULL when negated: tests the left value for null.
 */
public class Is extends Predicate {
	private static final long serialVersionUID = 1L;

	private final boolean negated;

	/** Creates IS NULL, or IS NOT NULL when negated. */
	public Is(boolean negated) {
		this.negated = negated;
	}

	/** True when the left value is null (not null, for IS NOT NULL). */
	public boolean evaluate(Object left, Object right) {
		// An empty list operand reads as null through first, so an empty subquery IS NULL.
		return (first(left) == null) != negated;
	}
}
