package unity.predicates;
import unity.engine.Tuple;
import java.sql.SQLException;

import unity.query.LQNode;

public class JoinPredicate implements java.io.Serializable {
	public JoinPredicate() {
	}

	public void setQueryNode(unity.query.LQNode n) {
		
	}

	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		return true;
	}
}
