package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;

/**
 * NOT: the condition does not hold.
 */
public class Not extends SelectionPredicate {
	private static final long serialVersionUID = 1L;

	private final SelectionPredicate pred;

	/** Negates a condition. */
	public Not(SelectionPredicate p) {
		pred = p;
	}

	/** True when the condition is false on the tuple. */
	public boolean evaluate(Tuple t) throws SQLException {
		// No three-valued logic: a comparison that is false because of a null becomes true here.
		return !pred.evaluate(t);
	}
}
