package unity.predicates;

/**
 * The left value is less than or equal to the right one.
 */
public class LessEqual extends Predicate {
	private static final long serialVersionUID = 1L;

	/** Creates the predicate. */
	public LessEqual() {
	}

	/** True when the comparison result satisfies this predicate. */
	protected boolean test(int c) {
		// True for zero or negative c; a null operand never reaches here.
		return c <= 0;
	}
}
