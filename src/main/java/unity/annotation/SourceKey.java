package unity.annotation;

import java.util.ArrayList;

/** A key of a table: its fields, key type (1 primary key, 2 foreign key) and name. */
public class SourceKey implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The order matters: foreign keys pair these by index with the referenced column names.
	 */
	protected ArrayList<SourceField> fields;
	protected int keyType;
	protected String name;

	/** The fields of the key, in key order. */
	public ArrayList<SourceField> getFields() {
		return fields;
	}
}
