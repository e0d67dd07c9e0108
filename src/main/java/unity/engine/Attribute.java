package unity.engine;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * One column of a Relation: name, java.sql.Types type, length, scale and the query object it refers to.
 */
public class Attribute implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	private int type;

	private int length;

	private int scale;

	private Object reference;

	/**
	 * Creates an empty attribute.
	 */
	public Attribute() {
	}

	/**
	 * Creates an attribute with a name, a java.sql.Types type and a length.
	 */
	public Attribute(String name, int type, int length) {
		this.name = name;
		this.type = type;
		this.length = length;
	}

	/** Sets the scale. */
	public void setScale(int s) {
		scale = s;
	}

	/** Returns the scale. */
	public int getScale() {
		return scale;
	}

	/** Sets the length. */
	public void setLength(int l) {
		length = l;
	}

	/** Returns the length. */
	public int getLength() {
		return length;
	}

	/** Sets the java.sql.Types type. */
	public void setType(int t) {
		type = t;
	}

	/** Returns the java.sql.Types type. */
	public int getType() {
		return type;
	}

	/** Sets the name. */
	public void setName(String n) {
		name = n;
	}

	/** Returns the name. */
	public String getName() {
		return name;
	}

	/** Sets the query object this attribute comes from. */
	public void setReference(Object r) {
		reference = r;
	}

	/** Returns the query object this attribute comes from. */
	public Object getReference() {
		return reference;
	}

	/**
	 * Returns the display width: the length, or a width for the type when the length is 0.
	 */
	public int getDisplaySize() {
		// A length of 0 or less falls back to a width for the type.
		if (length > 0)
			return length;
		switch (type) {
			// Widths fit the longest text form: "false" is 5, "-128" is 4, "-32768" is 6,
			// "-2147483648" is 11, "-9223372036854775808" is 20.
			case Types.BIT: case Types.BOOLEAN: return 5;
			case Types.TINYINT: return 4;
			case Types.SMALLINT: return 6;
			case Types.INTEGER: return 11;
			case Types.BIGINT: return 20;
			case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return 24;
			case Types.NUMERIC: case Types.DECIMAL: return 40;
			// "yyyy-mm-dd" is 10, "hh:mm:ss" is 8, and a timestamp with six fraction digits is 10
			// + 1 + 8 + 1 + 6 = 26.
			case Types.DATE: return 10;
			case Types.TIME: return 8;
			case Types.TIMESTAMP: return 26;
			default: return 20;
		}
	}

	/**
	 * Returns true for every numeric JDBC type.
	 */
	public static boolean isNumberType(int t) {
		switch (t) {
			// BIT and BOOLEAN do not count as numbers here.
			case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
			case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns true for DATE, TIME and TIMESTAMP.
	 */
	public static boolean isDateType(int t) {
		return t == Types.DATE || t == Types.TIME || t == Types.TIMESTAMP;
	}

	/**
	 * Returns the java.sql.Types code of an SQL type name (JDBCType names and SQL's INT, DEC, CHARACTER,
	 * CHARACTER VARYING and DOUBLE PRECISION); VARCHAR for an unknown name.
	 */
	public static int getTypeBySQLName(String n) {
		// n must not be null; trimming and upper-casing let " int " match.
		String name = n.trim().toUpperCase();
		// JDBCType has no constants for these SQL spellings, so they are mapped to its names
		// first.
		switch (name) {
		case "INT": name = "INTEGER"; break;
		case "DEC": name = "DECIMAL"; break;
		case "CHARACTER": name = "CHAR"; break;
		case "CHARACTER VARYING": name = "VARCHAR"; break;
		case "DOUBLE PRECISION": name = "DOUBLE"; break;
		}
		try {
			// valueOf needs an exact constant name; a name such as VARCHAR2 falls to the catch.
			return JDBCType.valueOf(name).getVendorTypeNumber();
		} catch (IllegalArgumentException e) {
			// Unknown names become VARCHAR, so callers never see the exception.
			return Types.VARCHAR;
		}
	}
}
