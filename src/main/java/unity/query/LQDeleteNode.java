package unity.query;

import java.util.Collections;
import java.util.HashSet;

import unity.engine.Relation;
import unity.jdbc.UnityDriver;
import unity.operators.Operator;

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

	/** Returns the WHERE condition, or null. */
	public LQCondNode getCondition() {
		return condition;
	}

	/** Sets the WHERE condition. */
	public void setCondition(LQCondNode c) {
		condition = c;
	}

	/** Returns {@code DELETE FROM t WHERE c}. */
	public String generateSQL() {
		return "DELETE FROM " + ((GQTableRef) content).getLocalName() + (condition == null ? "" : " WHERE " + condition.generateSQL());
	}

	/** Pig Latin has no DELETE: returns the error text. */
	public String generatePig(Relation r) {
		return UnityDriver.i18n.getString("LQExprNode.GeneratePigError");
	}

	/** The statement runs at its database: no operator. */
	public Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq) {
		return null;
	}

	/** Places the node and its condition at the parent database. */
	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		if (condition != null)
			condition.setDatabase(parentDB, localExecution);
		database = parentDB;
		return new HashSet<GQDatabaseRef>(Collections.singleton(database));
	}

	/** Takes the condition's estimates. */
	public void computeCost() {
		cost = condition == null ? 0 : condition.getCost();
		rows = condition == null ? 0 : condition.getRows();
	}
}
