package unity.query;

import java.util.HashSet;

/**
 * Root of a DELETE statement (type 20): its content is the GQTableRef of the table, and it has a WHERE
 * condition.
 */
public class LQDeleteNode extends LQNode {
	private static final long serialVersionUID = 1L;

	private LQCondNode condition;

	/** Creates a delete node. */
	public LQDeleteNode() {
		type = 20;
	}

	/** Returns the WHERE condition. */
	public LQCondNode getCondition() {
		return condition;
	}

	/** Sets the WHERE condition. */
	public void setCondition(LQCondNode c) {
		condition = c;
	}

	/** Returns {@code DELETE FROM t WHERE c}. */
	public String generateSQL() {
		// The condition must be set. A null condition throws here, since there is no form without
		// WHERE.
		return "DELETE FROM " + ((GQTableRef) content).getLocalName() + " WHERE " + condition.generateSQL();
	}

	/** Places the node and its condition at the parent database. */
	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		// Places the condition subtree at the same database as the delete, before the node itself.
		condition.setDatabase(parentDB, localExecution);
		return super.getDatabaseRefs(parentDB, localExecution);
	}

	/** Takes the condition's estimates. */
	public void computeCost() {
		// Reads the condition's estimates, so its computeCost must have run first.
		cost = condition.getCost();
		rows = condition.getRows();
	}
}
