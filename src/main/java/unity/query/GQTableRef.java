package unity.query;

import java.util.ArrayList;
import unity.annotation.AnnotatedSourceTable;

public class GQTableRef implements java.io.Serializable {
	public String getLocalName() {
		return null;
	}

	public AnnotatedSourceTable getTable() {
		return null;
	}

	public ArrayList<GQFieldRef> getFieldRefs() {
		return null;
	}

	public String getAliasName() {
		return null;
	}

	public GQDatabaseRef getParentDB() {
		return null;
	}

	public LQNode getNode() {
		return null;
	}

	public GQTableRef(AnnotatedSourceTable table, String alias, GQDatabaseRef parentDB, LQNode node) {
	}
}
