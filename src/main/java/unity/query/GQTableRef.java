package unity.query;

import java.util.ArrayList;

import unity.annotation.AnnotatedSourceTable;

/**
 * A table as it appears in a query: the extracted table, its alias, its database and the fields used.
 */
public class GQTableRef implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private AnnotatedSourceTable table;

	private String alias;

	private GQDatabaseRef parentDB;

	/**
	 * Null for a base table.
	 */
	private LQNode node;

	/**
	 * GQFieldRef's constructor fills this list. It is returned as is, so callers share and may
	 * change it.
	 */
	private ArrayList<GQFieldRef> fieldRefs = new ArrayList<GQFieldRef>();

	/** Creates a table reference; node is the plan node of a derived table, else null. */
	public GQTableRef(AnnotatedSourceTable table, String alias, GQDatabaseRef parentDB, LQNode node) {
		this.table = table;
		this.alias = alias;
		this.parentDB = parentDB;
		this.node = node;
	}

	/** Returns the table's SQL name at its source (delimited, with schema). */
	public String getLocalName() {
		// Reads the extracted table even for a derived table, so table must be non-null.
		return table.getSQLTableNameWithSchema();
	}

	/** Returns the extracted table. */
	public AnnotatedSourceTable getTable() {
		return table;
	}

	/** Returns the field references of this table used by the query. */
	public ArrayList<GQFieldRef> getFieldRefs() {
		return fieldRefs;
	}

	/** Returns the alias, or null. */
	public String getAliasName() {
		return alias;
	}

	/** Returns the database of the table. */
	public GQDatabaseRef getParentDB() {
		return parentDB;
	}

	/** Returns the plan node that produces a derived table. */
	public LQNode getNode() {
		return node;
	}
}
