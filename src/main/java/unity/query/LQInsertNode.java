package unity.query;

import java.util.Collections;
import java.util.HashSet;
import java.util.StringJoiner;

import unity.engine.Relation;
import unity.jdbc.UnityDriver;
import unity.operators.Operator;

/**
 * Root of an INSERT statement: its content is the GQTableRef of the table; its children are the column
 * nodes (field references) and, last, the row source: a value list (LQExprNode type 134) or a query node.
 */
public class LQInsertNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/** Returns {@code INSERT INTO t (cols)}, without the row source. */
	public String generateBaseSQL() {
		StringJoiner cols = new StringJoiner(", ", " (", ")");
		for (int i = 0; i < getNumChildren() - 1; i++)
			cols.add(((GQFieldRef) getChild(i).getContent()).getField().getSQLColumnName());
		return "INSERT INTO " + ((GQTableRef) content).getLocalName() + (getNumChildren() > 1 ? cols : "");
	}

	/** Returns the base SQL followed by {@code VALUES (...)} or the source query's SQL. */
	public String generateSQL() {
		LQNode src = getChild(getNumChildren() - 1);
		return generateBaseSQL() + (src.getType() == 134 ? " VALUES " : " ") + src.generateSQL();
	}

	/** Pig Latin has no INSERT: returns the error text. */
	public String generatePig(Relation r) {
		return UnityDriver.i18n.getString("LQExprNode.GeneratePigError");
	}

	/** The statement runs at its database: no operator. */
	public Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq) {
		return null;
	}

	/** Places the node at the parent database. */
	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		database = parentDB;
		return new HashSet<GQDatabaseRef>(Collections.singleton(database));
	}

	/** Takes the row source's estimates. */
	public void computeCost() {
		LQNode src = getChild(getNumChildren() - 1);
		cost = src.getCost();
		rows = src.getRows();
	}
}
