package unity.query;
import unity.operators.Operator;
import java.util.HashSet;

import unity.engine.Relation;

public class LQGroupByNode extends LQNode {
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
