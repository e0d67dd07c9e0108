package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;

/**
 * Equi-join on one INTEGER column from each side.
 */
public class IntJoinPredicate extends JoinPredicate {
	private static final long serialVersionUID = 1L;

	private final int leftIndex, rightIndex;

	/** Joins left column l to right column r, then applies the residual condition (null: none). */
	public IntJoinPredicate(int l, int r, SelectionPredicate extra) {
		leftIndex = l;
		rightIndex = r;
		residual = extra;
	}

	/** True when both key values are equal and the residual condition holds. */
	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		return EQUAL.evaluate(left.getObject(leftIndex), right.getObject(rightIndex)) && residualHolds(left, right);
	}
}
