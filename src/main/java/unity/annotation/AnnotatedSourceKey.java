package unity.annotation;

import java.util.ArrayList;

/** An extracted key (the primary key) of a table. */
public class AnnotatedSourceKey extends SourceKey {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until setTable is called.
	 */
	protected AnnotatedSourceTable table;

	/** Creates the key from its fields, type and name. */
	public AnnotatedSourceKey(ArrayList<SourceField> fields, int type, String name) {
		this.fields = fields;
		// SourceKey's codes apply: 1 primary key, 2 foreign key.
		this.keyType = type;
		this.name = name;
	}

	/** Sets the table the key belongs to. */
	public void setTable(AnnotatedSourceTable t) {
		table = t;
	}
}
