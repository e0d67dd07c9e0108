package unity.operators;

import java.sql.SQLException;

import unity.engine.Relation;
import unity.engine.Tuple;
import unity.query.LQNode;

/**
 * An iterator-style execution operator: init, then next until it returns false, then close.
 */
public abstract class Operator implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Schema of the rows this operator produces; subclasses set it.
	 */
	protected Relation outputRelation;

	protected LQNode queryNode;

	/**
	 * Rows produced so far; only incrementRowsOut raises it here.
	 */
	protected long rowsOut;

	protected long IOBytes;

	/**
	 * Input operators, or null for a leaf. getChild handles both a null array and an index past
	 * its end.
	 */
	protected Operator[] children;

	/**
	 * Creates an operator with no inputs.
	 */
	public Operator() {
	}

	/** Prepares the operator before the first next. */
	public abstract void init() throws SQLException;

	/** Fills the tuple with the next row; returns false at the end. */
	public abstract boolean next(Tuple t) throws SQLException;

	/** Releases the operator's resources. */
	public abstract void close() throws SQLException;

	/** Returns the name of the source database feeding the operator. */
	public abstract String getSource();

	/** Returns a short name of the operator. */
	public abstract String getName();

	/** Returns a one-line description of the operator. */
	public abstract String getDescription();

	/** Returns the estimated cost. */
	public abstract double getCost();

	/** Returns the estimated I/O in bytes. */
	public abstract double getIO();

	/** Counts one more row produced. */
	public void incrementRowsOut() {
		rowsOut++;
	}

	/** Returns the i-th input operator, or null when there is none. */
	public Operator getChild(int i) {
		// An index past the end gives null instead of throwing; a negative index still throws.
		return children != null && i < children.length ? children[i] : null;
	}

	/** Returns the logical plan node this operator implements. */
	public LQNode getQueryNode() {
		return queryNode;
	}

	/** Returns the output schema. */
	public Relation getOutputRelation() {
		return outputRelation;
	}
}
