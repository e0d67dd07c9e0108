package unity.predicates;

/**
 * Equi-join on one INTEGER column from each side.
 */
public class IntJoinPredicate extends AttrJoinPredicate {
	private static final long serialVersionUID = 1L;

	/** Joins left column l to right column r; the residual condition is not applied. */
	public IntJoinPredicate(int l, int r, SelectionPredicate extra) {
		// Wraps the single columns as one-element arrays for the attribute join.
		super(new int[] {l}, new int[] {r}, extra);
	}
}
