package unity.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.StringJoiner;

import pig.query.PigOperation;
import unity.engine.Relation;
import unity.operators.Operator;

/**
 * Grouping node: its content is the list of grouping expressions (ArrayList of LQExprNode), child 0 its
 * input; in Pig Latin its reference is the PigOperation of its GROUP statement.
 */
public class LQGroupByNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/** Returns {@code GROUP BY e1, e2}. */
	@SuppressWarnings("unchecked")
	public String generateSQL() {
		StringJoiner by = new StringJoiner(", ", "GROUP BY ", "");
		for (LQExprNode e : (ArrayList<LQExprNode>) content)
			by.add(e.generateSQL());
		return by.toString();
	}

	/** Returns the text of the node's GROUP statement. */
	public String generatePig(Relation r) {
		return ((PigOperation) reference).getText();
	}

	/** Grouping is not built as an operator here: null. */
	public Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq) {
		return null;
	}

	/** Places the node at the parent database. */
	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		database = parentDB;
		return new HashSet<GQDatabaseRef>(Collections.singleton(database));
	}

	/** Takes the input's estimates: at most one group a row. */
	public void computeCost() {
		cost = getChild(0).getCost();
		rows = getChild(0).getRows();
	}
}
