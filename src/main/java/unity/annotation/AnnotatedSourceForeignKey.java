package unity.annotation;

import java.util.ArrayList;

/** An extracted foreign key: its fields, the referenced table and columns, and its rules. */
public class AnnotatedSourceForeignKey extends SourceForeignKey {
	private static final long serialVersionUID = 1L;
	/**
	 * Paired by index with fields, as exportXML's writeKey reads them.
	 */
	protected ArrayList<String> toFieldNames;
	protected String toTableName;
	protected AnnotatedSourceTable toTable;
	protected AnnotatedSourceKey toKey;
	protected int updateRule;
	protected int deleteRule;
	protected int deferrability;

	/** Creates the key of the table's fields referencing the (delimited) columns of the named table. */
	public AnnotatedSourceForeignKey(AnnotatedSourceTable from, ArrayList<SourceField> fields, ArrayList<String> toFieldNames, String name, String toTableName) {
		this.fields = fields;
		// Key type 2 marks a foreign key, matching SourceKey's codes.
		keyType = 2;
		this.name = name;
		this.toFieldNames = toFieldNames;
		// toTable stays null until setToSourceTable is called, and exportXML then falls back to
		// this name.
		this.toTableName = toTableName;
	}

	/** Sets the JDBC update rule. */
	public void setUpdateRule(int r) {
		updateRule = r;
	}

	/** Sets the JDBC delete rule. */
	public void setDeleteRule(int r) {
		deleteRule = r;
	}

	/** Sets the JDBC deferrability. */
	public void setDeferrability(int r) {
		deferrability = r;
	}

	/** The full name (AnnotatedSourceTable.getFullName) of the referenced table. */
	public String getToTableName() {
		return toTableName;
	}

	/** The referenced column names, delimited. */
	public ArrayList<String> getFieldNames() {
		return toFieldNames;
	}

	/** Sets the referenced table. */
	public void setToSourceTable(AnnotatedSourceTable t) {
		toTable = t;
	}

	/** The referenced table, or null when it was not extracted. */
	public AnnotatedSourceTable getToSourceTable() {
		return toTable;
	}

	/** Sets the referenced key. */
	public void setToKey(AnnotatedSourceKey k) {
		toKey = k;
	}
}
