package unity.predicates;

/**
 * Inequality: the left value differs from the right one.
 */
public class NotEqual extends Predicate {
	private static final long serialVersionUID = 1L;

	/** Creates the predicate. */
	public NotEqual() {
	}

	/** True when the comparison result satisfies this predicate. */
	protected boolean test(int c) {
		// A null operand still yields false, because evaluate never calls test then.
		return c != 0;
	}
}
