package unity.query;
import unity.operators.Operator;
import java.util.HashSet;

import java.util.ArrayList;
import unity.engine.Relation;

public class LQJoinNode extends LQNode {
	protected boolean isComplexJoin;

	public LQCondNode getCondition() {
		return null;
	}

	public void setLeftFields(ArrayList<GQFieldRef> f) {
		
	}

	public void setRightFields(ArrayList<GQFieldRef> f) {
		
	}

	public String generateSQL() {
		return null;
	}

	public String generatePig(unity.engine.Relation r) {
		return null;
	}

	public Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq) {
		return null;
	}

	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		return null;
	}

	public void computeCost() {
	}
}
