package unity.query;

import java.util.HashSet;
import java.util.StringJoiner;

/**
 * Root of an UPDATE statement (type 21): its content is the GQTableRef of the table, its children are
 * the SET assignments (LQCondNodes {@code column = value}), and it has a WHERE condition.
 */
public class LQUpdateNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/**
	 * Not a child, so the generic traversals over children do not reach it.
	 */
	private LQCondNode condition;

	/** Creates an update node. */
	public LQUpdateNode() {
		type = 21;
	}

	/** Returns the WHERE condition. */
	public LQCondNode getCondition() {
		return condition;
	}

	/** Sets the WHERE condition. */
	public void setCondition(LQCondNode c) {
		condition = c;
	}

	/** Returns {@code UPDATE t SET a = v, ... WHERE c}; the assigned columns are written unqualified. */
	public String generateSQL() {
		StringJoiner set = new StringJoiner(", ");
		for (int i = 0; i < getNumChildren(); i++) {
			LQNode a = getChild(i);
			// Each assignment has the column's field reference as child 0 and the value expression
			// as child 1. A SET target names a column of the updated table, hence no qualifier.
			set.add(((GQFieldRef) a.getChild(0).getContent()).getField().getSQLColumnName() + " = " + a.getChild(1).generateSQL());
		}
		// Needs a condition; a null one throws NullPointerException here.
		return "UPDATE " + ((GQTableRef) content).getLocalName() + " SET " + set + " WHERE " + condition.generateSQL();
	}

	/** Places the node and its condition at the parent database. */
	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		// The condition is placed explicitly before the children are placed, because it is not one
		// of them.
		condition.setDatabase(parentDB, localExecution);
		return super.getDatabaseRefs(parentDB, localExecution);
	}

	/** Takes the condition's estimates. */
	public void computeCost() {
		// The SET assignments add nothing to the estimate.
		cost = condition.getCost();
		rows = condition.getRows();
	}
}
