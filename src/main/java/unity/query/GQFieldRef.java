package unity.query;

import unity.annotation.AnnotatedSourceField;

public class GQFieldRef implements java.io.Serializable {
	public GQFieldRef(GQTableRef table, String name, AnnotatedSourceField field) {
	}

	public AnnotatedSourceField getField() {
		return null;
	}

	public String getLocalName() {
		return null;
	}

	public GQTableRef getTable() {
		return null;
	}

	public Object getReference() {
		return null;
	}

	public void setReference(Object r) {
		
	}
}
