package unity.query;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import unity.engine.Relation;
import unity.jdbc.UnityDriver;
import unity.operators.Operator;

/**
 * Node of a logical query tree: its type code, content, children, the database chosen to evaluate it,
 * its cost estimate and its output relation.
 */
public abstract class LQNode implements java.io.Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Type code, such as 20 for DELETE and 134 for a value list.
	 */
	protected int type;

	protected Object content;

	protected ArrayList<LQNode> children;

	protected LQNode parent;

	/**
	 * Auxiliary object, such as the PigOperation of a group node.
	 */
	protected Object reference;

	/**
	 * Null until setDatabase or getDatabaseRefs places the node.
	 */
	protected GQDatabaseRef database;

	protected double cost;

	protected long rows;

	protected Relation outputRelation;

	protected Operator op;

	/** Creates an empty node. */
	public LQNode() {
	}

	/**
	 * Copies type, content, reference, database and the list of children (the same child nodes) of a node.
	 * The copy has no parent.
	 */
	public LQNode(LQNode n) {
		type = n.type;
		content = n.content;
		reference = n.reference;
		database = n.database;
		// The child list is copied but the children are shared, and their parent still points to
		// the original node.
		if (n.children != null)
			children = new ArrayList<LQNode>(n.children);
	}

	/** Returns the node type code. */
	public int getType() {
		return type;
	}

	/** Sets the node type code. */
	public void setType(int t) {
		type = t;
	}

	/** Returns the content of the node. */
	public Object getContent() {
		return content;
	}

	/** Sets the content of the node. */
	public void setContent(Object c) {
		content = c;
	}

	/** Returns the auxiliary reference of the node. */
	public Object getReference() {
		return reference;
	}

	/** Sets the auxiliary reference of the node. */
	public void setReference(Object r) {
		reference = r;
	}

	/** Returns the parent node, or null for a root. */
	public LQNode getParent() {
		return parent;
	}

	/** Returns the i-th child, or null when there is no such child. */
	public LQNode getChild(int i) {
		// An index past the end gives null; a negative index throws.
		return i < getNumChildren() ? children.get(i) : null;
	}

	/** Returns the number of children. */
	public int getNumChildren() {
		return children == null ? 0 : children.size();
	}

	/** Returns the list of children (may be null). */
	public ArrayList<LQNode> getChildren() {
		return children;
	}

	/** Returns true when the node has at least one child. */
	public boolean hasChildren() {
		return getNumChildren() > 0;
	}

	/** Removes the i-th child and clears its parent. */
	public void removeChild(int i) {
		// Throws when the node has no children, since the list may be null.
		children.remove(i).parent = null;
	}

	/** Returns true when this node or a descendant has the given type code. */
	public boolean contains(int type) {
		// Depth-first search that stops at the first match.
		if (this.type == type)
			return true;
		for (int i = 0; i < getNumChildren(); i++)
			if (children.get(i).contains(type))
				return true;
		return false;
	}

	/** Returns the database chosen to evaluate this node. */
	public GQDatabaseRef getDatabase() {
		return database;
	}

	/**
	 * Places the subtree, children first, by calling getDatabaseRefs on each node; a node with no database
	 * yet starts at parentDB, so that its own support check reads that database's dialect.
	 */
	public void setDatabase(GQDatabaseRef parentDB, boolean localExecution) {
		// Children are placed first, so their databases are set before this node chooses.
		for (int i = 0; i < getNumChildren(); i++)
			children.get(i).setDatabase(parentDB, localExecution);
		// A node that is already placed keeps its database until getDatabaseRefs decides.
		if (database == null)
			database = parentDB;
		// The returned set is discarded; only the assignment made inside matters here.
		getDatabaseRefs(parentDB, localExecution);
	}

	/** Returns the estimated number of output rows, as computed by computeCost. */
	public long getRows() {
		return rows;
	}

	/** Returns the estimated cost, as computed by computeCost. */
	public double getCost() {
		return cost;
	}

	/** Returns the estimated output row size: the sum of the output attributes' lengths. */
	public int tupleSize() {
		int size = 0;
		// Returns zero when there is no output relation.
		for (int i = 0; outputRelation != null && i < outputRelation.getNumAttributes(); i++)
			size += outputRelation.getAttribute(i).getLength();
		return size;
	}

	/** Returns the output relation of the node. */
	public Relation getOutputRelation() {
		return outputRelation;
	}

	/** Sets the output relation of the node. */
	public void setOutputRelation(Relation r) {
		outputRelation = r;
	}

	/** Appends a child and makes this node its parent. */
	public void addChild(LQNode child) {
		// The list is created lazily; getNumChildren treats null as no children.
		if (children == null)
			children = new ArrayList<LQNode>();
		children.add(child);
		// The child is not removed from any earlier parent's list.
		child.parent = this;
	}

	/** Returns a shallow copy of the node; subclasses copy the children. */
	public Object clone() throws CloneNotSupportedException {
		// The copy shares content and the child list with the original.
		return super.clone();
	}

	/** Returns the SQL text of the node. */
	public abstract String generateSQL();

	/** Returns the Pig Latin text of the node over the given input relation; a plan node has none: the error text. */
	public String generatePig(Relation r) {
		// Returns error text rather than throwing, so callers receive it as Pig text.
		return UnityDriver.i18n.getString("LQExprNode.GeneratePigError");
	}

	/** Builds the execution operator of the node from its children's operators; a plan node runs at its database: null. */
	public Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq) throws SQLException {
		// Null means no local operator, so the node runs at its database.
		return null;
	}

	/** Chooses the database that evaluates this node and returns it in a set; a plan node takes the parent database. */
	public HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution) {
		// Overwrites any earlier placement.
		database = parentDB;
		// A new mutable set, so callers can add the databases of other nodes.
		return new HashSet<GQDatabaseRef>(Collections.singleton(database));
	}

	/** Returns the class's simple name and the node's SQL. */
	public String toString() {
		return getClass().getSimpleName() + " " + generateSQL();
	}

	/** Computes the node's cost and row estimates. */
	public abstract void computeCost();
}
