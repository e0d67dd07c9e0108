package unity.annotation;


public class SourceField implements java.io.Serializable {
	public int getDataType() {
		return 0;
	}

	public SourceTable getParentTable() {
		return null;
	}

	public String getColumnName() {
		return null;
	}
}
