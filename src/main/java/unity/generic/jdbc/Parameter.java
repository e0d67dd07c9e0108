package unity.generic.jdbc;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

import unity.query.GQFieldRef;

/**
 * A {@code ?} placeholder of a statement and its bound value.
 */
public class Parameter implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private GQFieldRef fieldRef;

	private Object value;

	/** Creates a parameter for the field reference that stands for it in the query. */
	public Parameter(GQFieldRef fref) {
		fieldRef = fref;
	}

	/** Binds a value; its literal form follows the value's class, whatever the java.sql.Types type. */
	public void setValue(Object v, int type) {
		// The type argument is not stored.
		value = v;
	}

	/** Returns the field reference of this parameter. */
	public GQFieldRef getFieldRef() {
		return fieldRef;
	}

	/** Returns the bound value as an SQL literal: numbers as they are, other values quoted, NULL when unbound. */
	public String toSQLString() {
		return toSQLString(value);
	}

	/** Returns a value as an SQL literal: numbers as they are, other values quoted (quotes doubled), NULL for null. */
	public static String toSQLString(Object v) {
		if (v == null)
			return "NULL";
		if (v instanceof Number)
			return v.toString();
		// A plain java.util.Date or a Timestamp is written as Timestamp text. java.sql.Date and
		// Time keep their own text form.
		if (v instanceof Date && !(v instanceof java.sql.Date) && !(v instanceof Time))
			v = new Timestamp(((Date) v).getTime());
		// Doubling the quotes keeps an apostrophe inside one literal, so it's becomes 'it''s'.
		return "'" + v.toString().replace("'", "''") + "'";
	}
}
