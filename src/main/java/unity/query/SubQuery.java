package unity.query;
import unity.engine.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import unity.operators.Operator;

public class SubQuery implements java.io.Serializable {
	public HashMap<String, GQDatabaseRef> getDBRefs() {
		return null;
	}

	public GQDatabaseRef getDBRef(String name) {
		return null;
	}

	public ArrayList<LQNode> getLocalQueryNodes() {
		return null;
	}

	public LQTree getLogicalQueryTree() {
		return null;
	}

	public GQDatabaseRef getFirstDatabaseRef() {
		return null;
	}

	public GlobalQuery getGlobalQuery() {
		return null;
	}

	public void setGlobalQuery(GlobalQuery gq) {
		
	}

	public boolean isCorrelated() {
		return false;
	}

	public HashMap<String, GQFieldRef> getFieldRefs() {
		return null;
	}

	public void setLocalQueries(ArrayList<LocalQuery> l) {
		
	}

	public ArrayList<LocalQuery> getLocalQueries() {
		return null;
	}

	public void setOperator(Operator op) {
		
	}

	public void setLogicalQueryTree(LQTree tree) {
	}

	public void setDBRefs(HashMap<String, GQDatabaseRef> dbRefs) {
	}

	public void setFieldRefs(HashMap<String, GQFieldRef> fieldRefs) {
	}

	public void setCorrelated(boolean correlated) {
	}

	public void setLocalQueryNodes(ArrayList<LQNode> nodes) {
	}

	public void setOuterTuple(Tuple t) {
	}

	public Tuple getOuterTuple() {
		return null;
	}
}
