package unity.query;

import java.util.ArrayList;
import java.util.StringJoiner;

import pig.query.PigOperation;
import unity.engine.Relation;

/**
 * Grouping node: its content is the list of grouping expressions (ArrayList of LQExprNode), child 0 its
 * input; in Pig Latin its reference is the PigOperation of its GROUP statement.
 */
public class LQGroupByNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/** Returns {@code GROUP BY e1, e2}. */
	@SuppressWarnings("unchecked")
	public String generateSQL() {
		// The prefix is written even with no expressions, giving "GROUP BY ".
		StringJoiner by = new StringJoiner(", ", "GROUP BY ", "");
		for (LQExprNode e : (ArrayList<LQExprNode>) content)
			by.add(e.generateSQL());
		return by.toString();
	}

	/** Returns the text of the node's GROUP statement. */
	public String generatePig(Relation r) {
		// reference must hold the PigOperation; the input relation r is not used.
		return ((PigOperation) reference).getText();
	}

	/** Takes the input's estimates: at most one group a row. */
	public void computeCost() {
		// Keeps the input row count as an upper bound; no reduction by grouping is assumed.
		cost = getChild(0).getCost();
		rows = getChild(0).getRows();
	}
}
