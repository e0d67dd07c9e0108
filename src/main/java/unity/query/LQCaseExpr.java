package unity.query;

import java.util.ArrayList;

/**
 * CASE expression: its children are WHEN condition and THEN value pairs, then an optional ELSE value.
 */
public class LQCaseExpr extends LQExprNode {
	private static final long serialVersionUID = 1L;

	/** Returns {@code CASE WHEN c THEN v ... ELSE e END}. */
	public String generateSQL() {
		StringBuilder b = new StringBuilder("CASE");
		int n = getNumChildren();
		// Pairs children 0-1, 2-3 and so on. With an odd count the last child is the ELSE value:
		// five children give two WHEN pairs and an ELSE.
		for (int i = 0; i + 1 < n; i += 2)
			b.append(" WHEN ").append(getChild(i).generateSQL()).append(" THEN ").append(getChild(i + 1).generateSQL());
		if (n % 2 == 1)
			b.append(" ELSE ").append(getChild(n - 1).generateSQL());
		return b.append(" END").toString();
	}

	/** Collects the field references of all operands, conditions included. */
	public ArrayList<Object> getRequiredFields() {
		ArrayList<Object> a = new ArrayList<Object>();
		collectFields(this, a);
		return a;
	}

	/**
	 * Recurses through non-expression children, such as conditions, until it reaches expression
	 * nodes, which report their own fields.
	 */
	private static void collectFields(LQNode n, ArrayList<Object> a) {
		for (int i = 0; i < n.getNumChildren(); i++) {
			LQNode c = n.getChild(i);
			if (c instanceof LQExprNode)
				a.addAll(((LQExprNode) c).getRequiredFields());
			else
				collectFields(c, a);
		}
	}
}
