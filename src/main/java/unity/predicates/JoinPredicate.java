package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;
import unity.query.LQNode;

/**
 * A condition on a pair of rows; this plain one is the cross product: every pair matches.
 */
public class JoinPredicate implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by setQueryNode and not read in this class.
	 */
	private LQNode queryNode;

	/** Creates the cross-product predicate. */
	public JoinPredicate() {
	}

	/** Sets the condition node this predicate was built from. */
	public void setQueryNode(LQNode n) {
		queryNode = n;
	}

	/** Returns true when the pair of rows joins; the plain predicate always does. */
	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		// Subclasses override this, and returning true makes the plain predicate a cross product.
		return true;
	}
}
