package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;

/**
 * A boolean condition on one tuple.
 */
public abstract class SelectionPredicate implements java.io.Serializable {
	/**
	 * Conditions are Serializable along with the plans and operators that hold them.
	 */
	private static final long serialVersionUID = 1L;

	/** Returns true when the tuple satisfies the condition. */
	public abstract boolean evaluate(Tuple t) throws SQLException;
}
