package unity.query;

import unity.annotation.AnnotatedSourceField;

/**
 * Reference to a column through a table reference, or a named output column.
 */
public class GQFieldRef implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private GQTableRef table;

	private String name;

	private AnnotatedSourceField field;

	private Object reference;

	/** Creates a field reference and adds it to its table's field references. */
	public GQFieldRef(GQTableRef table, String name, AnnotatedSourceField field) {
		this.table = table;
		this.name = name;
		this.field = field;
		// Registering in the constructor puts every reference made on a table into its list.
		// Creating the same reference twice adds it twice.
		if (table != null)
			table.getFieldRefs().add(this);
	}

	/** Returns the extracted field, or null. */
	public AnnotatedSourceField getField() {
		return field;
	}

	/** Returns the name as SQL writes it: alias or table name, dot, delimited column; else the plain name. */
	public String getLocalName() {
		// Without a table or an extracted field, the plain name is used, such as an output column
		// name.
		if (table == null || field == null)
			return name;
		String t = table.getAliasName();
		// The alias wins over the table name: alias e gives e.col, else the schema-qualified table
		// name is used.
		return (t != null ? t : table.getLocalName()) + "." + field.getSQLColumnName();
	}

	/** Returns the table reference, or null. */
	public GQTableRef getTable() {
		return table;
	}

	/** Returns the auxiliary reference (a parameter, or its expression node once bound). */
	public Object getReference() {
		return reference;
	}

	/** Sets the auxiliary reference. */
	public void setReference(Object r) {
		reference = r;
	}

	/** Returns the plain column name. */
	public String toString() {
		// Unlike getLocalName, this drops the table qualifier.
		return field != null ? field.getColumnName() : name;
	}
}
