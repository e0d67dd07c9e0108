package unity.predicates;

/**
 * Equality: the left value equals the right one.
 */
public class Equal extends Predicate {
	private static final long serialVersionUID = 1L;

	/** Creates the predicate. */
	public Equal() {
	}

	/** True when the comparison result satisfies this predicate. */
	protected boolean test(int c) {
		// Zero means compare found the values equal, so 1 and 1.0 match.
		return c == 0;
	}
}
