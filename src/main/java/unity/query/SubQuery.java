package unity.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import unity.engine.Tuple;
import unity.operators.Operator;

/**
 * A query block with its tree, database and field references, and the local queries and operator that
 * evaluate it; for a correlated subquery it also holds the current outer row.
 */
public class SubQuery implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private LQTree tree;

	/**
	 * A LinkedHashMap keeps insertion order, which getFirstDatabaseRef relies on. A map passed to
	 * setDBRefs decides the order from then on.
	 */
	private HashMap<String, GQDatabaseRef> dbRefs = new LinkedHashMap<String, GQDatabaseRef>();

	private HashMap<String, GQFieldRef> fieldRefs = new HashMap<String, GQFieldRef>();

	private boolean correlated;

	private ArrayList<LQNode> localQueryNodes;

	private ArrayList<LocalQuery> localQueries;

	private Operator operator;

	private GlobalQuery globalQuery;

	private Tuple outerTuple;

	/** Returns the database references, keyed by database name, in the order they were added. */
	public HashMap<String, GQDatabaseRef> getDBRefs() {
		// The live map, so callers may add references directly.
		return dbRefs;
	}

	/** Returns the database reference of that name, or null. */
	public GQDatabaseRef getDBRef(String name) {
		return dbRefs.get(name);
	}

	/** Returns the roots of the subtrees sent to single sources. */
	public ArrayList<LQNode> getLocalQueryNodes() {
		return localQueryNodes;
	}

	/** Returns the logical query tree. */
	public LQTree getLogicalQueryTree() {
		return tree;
	}

	/** Returns the first database reference, or null when there is none. */
	public GQDatabaseRef getFirstDatabaseRef() {
		// The first reference added, not the first by name.
		return dbRefs.isEmpty() ? null : dbRefs.values().iterator().next();
	}

	/** Returns the global query this subquery runs in. */
	public GlobalQuery getGlobalQuery() {
		return globalQuery;
	}

	/** Sets the global query this subquery runs in. */
	public void setGlobalQuery(GlobalQuery gq) {
		globalQuery = gq;
	}

	/** Returns true if the subquery references columns of the outer query. */
	public boolean isCorrelated() {
		return correlated;
	}

	/** Returns the field references, keyed by name. */
	public HashMap<String, GQFieldRef> getFieldRefs() {
		return fieldRefs;
	}

	/** Sets the local queries. */
	public void setLocalQueries(ArrayList<LocalQuery> l) {
		localQueries = l;
	}

	/** Returns the local queries. */
	public ArrayList<LocalQuery> getLocalQueries() {
		return localQueries;
	}

	/** Sets the operator whose first child supplies the outer row. */
	public void setOperator(Operator op) {
		operator = op;
	}

	/** Sets the logical query tree. */
	public void setLogicalQueryTree(LQTree tree) {
		this.tree = tree;
	}

	/** Sets the database references. */
	public void setDBRefs(HashMap<String, GQDatabaseRef> dbRefs) {
		// A plain HashMap here makes the "first" reference arbitrary.
		this.dbRefs = dbRefs;
	}

	/** Sets the field references. */
	public void setFieldRefs(HashMap<String, GQFieldRef> fieldRefs) {
		this.fieldRefs = fieldRefs;
	}

	/** Sets whether the subquery references columns of the outer query. */
	public void setCorrelated(boolean correlated) {
		this.correlated = correlated;
	}

	/** Sets the roots of the subtrees sent to single sources. */
	public void setLocalQueryNodes(ArrayList<LQNode> nodes) {
		localQueryNodes = nodes;
	}

	/** Sets the current outer row. */
	public void setOuterTuple(Tuple t) {
		// Set for each outer row before a correlated subquery is evaluated. The value is only as
		// current as the last call.
		outerTuple = t;
	}

	/** Returns the current outer row. */
	public Tuple getOuterTuple() {
		return outerTuple;
	}

	/** Returns the SQL of the subquery's tree. */
	public String toString() {
		// Needs a tree; with none this throws NullPointerException.
		return Optimizer.buildSQL(tree.getRoot());
	}
}
