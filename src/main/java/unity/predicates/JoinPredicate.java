package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;
import unity.query.LQNode;

/**
 * A condition on a pair of rows; this plain one is the cross product: every pair matches. Subclasses
 * test key equality and then a residual condition on the joined pair.
 */
public class JoinPredicate implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** Equality of two key values. */
	protected static final Predicate EQUAL = new Equal();

	/** Residual condition on the joined pair (null: none). */
	protected SelectionPredicate residual;

	/** The condition node this predicate was built from. */
	protected LQNode queryNode;

	/** Creates the cross-product predicate. */
	public JoinPredicate() {
	}

	/** Sets the condition node this predicate was built from. */
	public void setQueryNode(LQNode n) {
		queryNode = n;
	}

	/** Returns true when the pair of rows joins; the plain predicate always does. */
	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		return true;
	}

	/** Evaluates the residual condition on a tuple holding the left row's values, then the right's. */
	protected boolean residualHolds(Tuple left, Tuple right) throws SQLException {
		if (residual == null)
			return true;
		Object[] l = left.getValues(), r = right.getValues();
		Object[] v = java.util.Arrays.copyOf(l, l.length + r.length);
		System.arraycopy(r, 0, v, l.length, r.length);
		Tuple t = new Tuple();
		t.setValues(v);
		return residual.evaluate(t);
	}
}
