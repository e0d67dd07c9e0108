package unity.query;

import java.util.StringJoiner;

/**
 * Root of an INSERT statement: its content is the GQTableRef of the table; its children are the column
 * nodes (field references) and, last, the row source: a value list (LQExprNode type 134) or a query node.
 */
public class LQInsertNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/** Returns {@code INSERT INTO t (cols)}, without the row source. */
	public String generateBaseSQL() {
		StringJoiner cols = new StringJoiner(", ", " (", ")");
		// Every child but the last is a column node; the last one is the row source.
		for (int i = 0; i < getNumChildren() - 1; i++)
			cols.add(((GQFieldRef) getChild(i).getContent()).getField().getSQLColumnName());
		// With only the row source, the column list is left out and the table's own column order
		// applies.
		return "INSERT INTO " + ((GQTableRef) content).getLocalName() + (getNumChildren() > 1 ? cols : "");
	}

	/** Returns the base SQL followed by {@code VALUES (...)} or the source query's SQL. */
	public String generateSQL() {
		LQNode src = getChild(getNumChildren() - 1);
		// Type 134 marks a value list, which needs VALUES; a source query follows directly.
		return generateBaseSQL() + (src.getType() == 134 ? " VALUES " : " ") + src.generateSQL();
	}

	/** Takes the row source's estimates. */
	public void computeCost() {
		LQNode src = getChild(getNumChildren() - 1);
		cost = src.getCost();
		rows = src.getRows();
	}
}
