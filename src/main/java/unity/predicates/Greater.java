package unity.predicates;

/**
 * The left value is greater than the right one.
 */
public class Greater extends Predicate {
	private static final long serialVersionUID = 1L;

	/** Creates the predicate. */
	public Greater() {
	}

	/** True when the comparison result satisfies this predicate. */
	protected boolean test(int c) {
		// A positive c means the left value sorts after the right one.
		return c > 0;
	}
}
