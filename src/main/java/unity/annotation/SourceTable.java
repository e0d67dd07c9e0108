package unity.annotation;

import java.util.ArrayList;

/** A table of a source database, with its primary key. */
public class SourceTable implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	protected SourceKey primaryKey;

	/** True when every given field is in the primary key. */
	public boolean isSubsetOfPrimaryKey(ArrayList<SourceField> fields) {
		// No primary key gives false even for an empty list; with a key, an empty list gives true.
		// containsAll compares by equals.
		return primaryKey != null && primaryKey.getFields().containsAll(fields);
	}
}
