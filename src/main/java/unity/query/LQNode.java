package unity.query;
import java.util.HashSet;
import java.sql.SQLException;

import java.util.ArrayList;
import unity.engine.Relation;
import unity.operators.Operator;

public abstract class LQNode implements java.io.Serializable, Cloneable {
	protected int type;

	protected Object content;

	protected ArrayList<LQNode> children;

	protected LQNode parent;

	protected Object reference;

	protected GQDatabaseRef database;

	protected double cost;

	protected long rows;

	protected Relation outputRelation;

	protected Operator op;

	public LQNode() {
	}

	public LQNode(LQNode n) {
	}

	public int getType() {
		return 0;
	}

	public void setType(int t) {
		
	}

	public Object getContent() {
		return null;
	}

	public void setContent(Object c) {
		
	}

	public Object getReference() {
		return null;
	}

	public void setReference(Object r) {
		
	}

	public LQNode getParent() {
		return null;
	}

	public LQNode getChild(int i) {
		return null;
	}

	public int getNumChildren() {
		return 0;
	}

	public ArrayList<LQNode> getChildren() {
		return null;
	}

	public boolean hasChildren() {
		return false;
	}

	public void removeChild(int i) {
		
	}

	public boolean contains(int type) {
		return false;
	}

	public GQDatabaseRef getDatabase() {
		return null;
	}

	public void setDatabase(GQDatabaseRef db, boolean localExecution) {
		
	}

	public long getRows() {
		return 0;
	}

	public double getCost() {
		return 0;
	}

	public int tupleSize() {
		return 0;
	}

	public Relation getOutputRelation() {
		return null;
	}

	public abstract String generateSQL();

	public abstract String generatePig(Relation r);

	public Object clone() {
		return null;
	}

	public void addChild(LQNode child) {
	}

	public void setOutputRelation(Relation r) {
	}

	public abstract Operator buildOperator(Operator[] childrenOperators, GlobalQuery gq, SubQuery sq) throws SQLException;

	public abstract HashSet<GQDatabaseRef> getDatabaseRefs(GQDatabaseRef parentDB, boolean localExecution);

	public abstract void computeCost();
}
