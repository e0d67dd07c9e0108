package unity.annotation;

/** A column of a source table: its plain name, java.sql.Types code and table. */
public class SourceField implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	protected String columnName;
	protected int dataType;
	/**
	 * Set by AnnotatedSourceTable.setSourceFields; null before the field is added to a table.
	 */
	protected SourceTable parentTable;

	/** The java.sql.Types code of the column. */
	public int getDataType() {
		return dataType;
	}

	/** The table of the column. */
	public SourceTable getParentTable() {
		return parentTable;
	}

	/** The plain column name. */
	public String getColumnName() {
		return columnName;
	}
}
