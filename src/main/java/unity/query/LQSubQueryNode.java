package unity.query;

import java.util.StringJoiner;

/**
 * One query block: its children are the select expressions, then the FROM table nodes (LQExprNode type 6),
 * then at most one LQCondNode (WHERE). It is the root of a SubQuery's tree and the node of a derived table.
 */
public class LQSubQueryNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/** Returns {@code SELECT e1, e2 FROM t1, t2 WHERE c}; a table with an alias is written {@code t a}. */
	public String generateSQL() {
		// StringJoiner keeps both prefixes even with no elements, so an empty FROM list still
		// yields " FROM ".
		StringJoiner select = new StringJoiner(", ", "SELECT ", ""), from = new StringJoiner(", ", " FROM ", "");
		String where = "";
		for (int i = 0; i < getNumChildren(); i++) {
			LQNode c = getChild(i);
			// Children are sorted by kind, not by position, so a select expression after the
			// tables still lands in the SELECT list.
			if (c instanceof LQCondNode)
				where = " WHERE " + c.generateSQL();
			else if (c.getType() == 6) {
				String alias = ((GQTableRef) c.getContent()).getAliasName();
				from.add(c.generateSQL() + (alias == null ? "" : " " + alias));
			} else
				select.add(c.generateSQL());
		}
		return select + from.toString() + where;
	}

	/** Rows: the product of the FROM tables' rows times the WHERE selectivity; cost: the FROM tables' and WHERE costs. */
	public void computeCost() {
		// Starts at 1 so the rows multiply. For example, tables of 100 and 20 rows with
		// selectivity 0.1 give 200 rows.
		double r = 1;
		cost = 0;
		for (int i = 0; i < getNumChildren(); i++) {
			LQNode c = getChild(i);
			if (c instanceof LQCondNode)
				r *= ((LQCondNode) c).getSelectivity();
			else if (c.getType() == 6)
				r *= c.getRows();
			else
				continue;
			cost += c.getCost();
		}
		// The cast truncates, so an estimate of 0.6 rows becomes 0.
		rows = (long) r;
	}

	/** Returns the sum of the byte sizes of the extracted fields that the block selects. */
	public int tupleSize() {
		int size = 0;
		for (int i = 0; i < getNumChildren(); i++) {
			Object c = getChild(i).getContent();
			// Children whose content is not a field reference, or has no field, add nothing.
			if (c instanceof GQFieldRef && ((GQFieldRef) c).getField() != null)
				size += ((GQFieldRef) c).getField().getByteSize();
		}
		return size;
	}
}
