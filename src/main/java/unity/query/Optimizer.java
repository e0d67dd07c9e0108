package unity.query;

import unity.jdbc.UnityConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import unity.operators.Operator;

public class Optimizer {
	public Optimizer(GlobalQuery gq, boolean localProcessing, UnityConnection con) {
	}

	public void optimizeSubQuery(SubQuery sq) throws SQLException {
		
	}

	public static String buildSQL(LQNode root) {
		return null;
	}

	public static Operator buildExecTree(LQNode root, ArrayList<LocalQuery> lqs, ArrayList<LQNode> lqNodes, GlobalQuery gq, SubQuery sq) throws SQLException {
		return null;
	}

	public static void findTables(LQNode node, ArrayList<GQTableRef> trefs) {
		
	}
}
