package unity.generic.jdbc;

import unity.query.GQFieldRef;

public class Parameter implements java.io.Serializable {
	public String toSQLString() {
		return null;
	}

	public void setValue(Object v, int type) {
		
	}

	public GQFieldRef getFieldRef() {
		return null;
	}

	public Parameter(GQFieldRef fref) {
	}
}
