package unity.predicates;

/**
 * The left value is less than the right one.
 */
public class Less extends Predicate {
	private static final long serialVersionUID = 1L;

	/** Creates the predicate. */
	public Less() {
	}

	/** True when the comparison result satisfies this predicate. */
	protected boolean test(int c) {
		// A negative c means the left value sorts before the right one.
		return c < 0;
	}
}
