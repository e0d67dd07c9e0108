package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;

/**
 * Equi-join on pairs of columns: left column l[i] equals right column r[i] for each i.
 */
public class AttrJoinPredicate extends JoinPredicate {
	private static final long serialVersionUID = 1L;

	private final int[] leftIndexes, rightIndexes;

	/** Joins the column pairs, then applies the residual condition (null: none). */
	public AttrJoinPredicate(int[] l, int[] r, SelectionPredicate extra) {
		leftIndexes = l;
		rightIndexes = r;
		residual = extra;
	}

	/** True when each pair of key values is equal and the residual condition holds. */
	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		for (int i = 0; i < leftIndexes.length; i++)
			if (!EQUAL.evaluate(left.getObject(leftIndexes[i]), right.getObject(rightIndexes[i])))
				return false;
		return residualHolds(left, right);
	}
}
