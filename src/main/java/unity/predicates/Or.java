package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;

/**
 * OR: at least one condition holds.
 */
public class Or extends SelectionPredicate {
	private static final long serialVersionUID = 1L;

	private final SelectionPredicate left, right;

	/** Combines two conditions. */
	public Or(SelectionPredicate l, SelectionPredicate r) {
		left = l;
		right = r;
	}

	/** Evaluates the combined condition on the tuple. */
	public boolean evaluate(Tuple t) throws SQLException {
		// Short-circuits: the right condition runs only when the left one is false.
		return left.evaluate(t) || right.evaluate(t);
	}
}
