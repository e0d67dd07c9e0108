package unity.query;

import java.sql.SQLException;
import java.util.ArrayList;

import unity.annotation.SourceDatabase;
import unity.jdbc.UnityConnection;
import unity.jdbc.UnityDriver;
import unity.operators.Operator;
import unity.operators.ResultSetScan;

/**
 * Places a subquery's tree on its source database and builds the SQL and operator tree that execute it.
 */
public class Optimizer {
	private boolean localProcessing;

	/**
	 * Creates an optimizer for a global query.
	 */
	public Optimizer(GlobalQuery gq, boolean localProcessing, UnityConnection con) {
		this.localProcessing = localProcessing;
	}

	/**
	 * Places the subquery's tree at its first database; when every node lands on that one source the
	 * root becomes the subquery's single local-query node.
	 *
	 * @throws SQLException if the tree needs more than one source
	 */
	public void optimizeSubQuery(SubQuery sq) throws SQLException {
		LQNode root = sq.getLogicalQueryTree().getRoot();
		// The subquery needs at least one database reference, because a null first ref fails
		// below.
		GQDatabaseRef first = sq.getFirstDatabaseRef();
		root.setDatabase(first, localProcessing);
		// Comparison is by identity, so refs to one source must share the same SourceDatabase
		// instance.
		if (!onSource(root, first.getDatabase()))
			throw new SQLException(UnityDriver.i18n.getString("Optimizer.MultipleDatabases") + sq);
		// The whole tree becomes a single local query, sent as one SQL statement.
		ArrayList<LQNode> nodes = new ArrayList<LQNode>();
		nodes.add(root);
		sq.setLocalQueryNodes(nodes);
	}

	/** Tells whether every node of the placed subtree is on db. */
	private static boolean onSource(LQNode node, SourceDatabase db) {
		// Identity comparison: an equal but distinct SourceDatabase counts as another source.
		if (node.getDatabase().getDatabase() != db)
			return false;
		for (int i = 0; i < node.getNumChildren(); i++)
			if (!onSource(node.getChild(i), db))
				return false;
		return true;
	}

	/**
	 * Returns the SQL text of a (sub)plan.
	 */
	public static String buildSQL(LQNode root) {
		return root.generateSQL();
	}

	/**
	 * Builds the operator tree of a plan: a local-query node becomes a scan of a new LocalQuery (added to
	 * lqs), any other node builds its operator over its children's operators.
	 */
	public static Operator buildExecTree(LQNode root, ArrayList<LocalQuery> lqs, ArrayList<LQNode> lqNodes, GlobalQuery gq, SubQuery sq) throws SQLException {
		// Below a local-query node nothing is recursed into, because that subtree is sent as SQL.
		if (lqNodes.contains(root)) {
			// Costs are computed before the scan is built, so the scan's node carries its
			// estimates.
			computeCosts(root);
			LocalQuery lq = new LocalQuery(root.getDatabase().getDatabase(), buildSQL(root));
			lqs.add(lq);
			return new ResultSetScan(lq, root);
		}
		Operator[] ops = new Operator[root.getNumChildren()];
		for (int i = 0; i < ops.length; i++)
			ops[i] = buildExecTree(root.getChild(i), lqs, lqNodes, gq, sq);
		// Operators are passed in child order.
		return root.buildOperator(ops, gq, sq);
	}

	/** Computes the costs of a placed subtree bottom-up: each node's estimate reads its children's. */
	private static void computeCosts(LQNode node) {
		// Children first, because each node's estimate reads its children's.
		for (int i = 0; i < node.getNumChildren(); i++)
			computeCosts(node.getChild(i));
		node.computeCost();
	}

	/**
	 * Adds to trefs each distinct table ref of the subtree's field refs and table nodes.
	 */
	public static void findTables(LQNode node, ArrayList<GQTableRef> trefs) {
		Object c = node.getContent();
		// A field reference gives its table, and a type-6 node is the table itself. contains uses
		// equals, which keeps duplicates out.
		GQTableRef t = c instanceof GQFieldRef ? ((GQFieldRef) c).getTable() : node.getType() == 6 ? (GQTableRef) c : null;
		if (t != null && !trefs.contains(t))
			trefs.add(t);
		// Content that is itself a node, such as a nested tree, is searched too.
		if (c instanceof LQNode)
			findTables((LQNode) c, trefs);
		for (int i = 0; i < node.getNumChildren(); i++)
			findTables(node.getChild(i), trefs);
	}
}
