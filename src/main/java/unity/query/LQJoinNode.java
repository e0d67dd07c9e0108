package unity.query;

import java.util.ArrayList;

/**
 * Join of two inputs (children 0 and 1) on a condition, which is the node's content.
 */
public class LQJoinNode extends LQNode {
	private static final long serialVersionUID = 1L;

	/** True when the join needs expression-based evaluation rather than a simple attribute join. */
	protected boolean isComplexJoin;

	/**
	 * Set through the setters and not read in this class.
	 */
	private ArrayList<GQFieldRef> leftFields, rightFields;

	/** Returns the join condition (the content). */
	public LQCondNode getCondition() {
		return (LQCondNode) getContent();
	}

	/** Sets the join key fields of the left input. */
	public void setLeftFields(ArrayList<GQFieldRef> f) {
		leftFields = f;
	}

	/** Sets the join key fields of the right input. */
	public void setRightFields(ArrayList<GQFieldRef> f) {
		rightFields = f;
	}

	/** Returns the SQL of the join condition. */
	public String generateSQL() {
		return getCondition().generateSQL();
	}

	/** Estimates rows as the inputs' product times the condition's selectivity; cost adds the pairs compared. */
	public void computeCost() {
		// The children's estimates must be computed first. For example, 1000 and 200 rows give
		// 200000 pairs, and a selectivity of 0.01 gives 2000 rows.
		long pairs = getChild(0).getRows() * getChild(1).getRows();
		rows = (long) (pairs * getCondition().getSelectivity());
		// The cost counts every pair as compared.
		cost = getChild(0).getCost() + getChild(1).getCost() + pairs;
	}
}
