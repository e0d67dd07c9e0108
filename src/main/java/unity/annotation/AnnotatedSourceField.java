package unity.annotation;

import java.sql.Types;

import unity.util.StringFunc;

/** An extracted column, as JDBC getColumns describes it, with its distinct value count. */
public class AnnotatedSourceField extends SourceField {
	private static final long serialVersionUID = 1L;
	protected String typeName;
	protected int columnSize;
	protected int decimalDigits;
	protected int nullable;
	protected int numDistinctValues;

	/** Creates the field from the getColumns values; the names arrive delimited with ". */
	public AnnotatedSourceField(String catalog, String schema, String table, String column, int dataType, String typeName, int columnSize, int decimalDigits, int radix, int nullable, String remarks, String columnDefault, int charOctetLength, int ordinal, String isNullable) {
		// Only the name, type, size, scale and nullable values are kept; the other getColumns
		// values are dropped.
		this.columnName = StringFunc.undelimitName(column, '"');
		this.dataType = dataType;
		this.typeName = typeName;
		this.columnSize = columnSize;
		this.decimalDigits = decimalDigits;
		this.nullable = nullable;
	}

	/** True for binary and LOB types. */
	public boolean isBlob() {
		// Character LOBs (CLOB, NCLOB) count here as well as binary types.
		switch (dataType) {
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: case Types.CLOB: case Types.NCLOB:
			return true;
		default:
			return false;
		}
	}

	/** The column name delimited with the source database's quote character. */
	public String getSQLColumnName() {
		AnnotatedSourceDatabase d = ((AnnotatedSourceTable) parentTable).getParentDatabase();
		// With no parent database the double quote is used; parentTable must be an
		// AnnotatedSourceTable.
		return StringFunc.delimitName(columnName, d == null ? '"' : d.getDelimitChar());
	}

	/** Sets the number of distinct values. */
	public void setNumDistinctValues(int n) {
		numDistinctValues = n;
	}

	/** The number of distinct values; 0 means unknown. */
	public int getNumDistinctValues() {
		return numDistinctValues;
	}

	/** The java.sql.Types code of the column. */
	public int getJavaDataType() {
		return dataType;
	}

	/** The storage size in bytes, from the type and the column size. */
	public int getByteSize() {
		switch (dataType) {
		case Types.BIT: case Types.BOOLEAN: case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
			return 2;
		case Types.INTEGER: case Types.REAL: case Types.DATE:
			return 4;
		case Types.BIGINT: case Types.FLOAT: case Types.DOUBLE: case Types.TIME: case Types.TIMESTAMP:
			return 8;
		case Types.DECIMAL: case Types.NUMERIC:
			// About two digits per byte plus one: DECIMAL(8,2) gives 8 / 2 + 1 = 5.
			return columnSize / 2 + 1;
		case Types.NCHAR: case Types.NVARCHAR:
			// Two bytes per character: NVARCHAR(20) gives 40.
			return columnSize * 2;
		default:
			// Other types, VARCHAR and LOBs among them, count one byte per unit of size, so
			// VARCHAR(20) gives 20.
			return columnSize;
		}
	}

	/** The number of digits after the decimal point. */
	public int getDecimalDigits() {
		return decimalDigits;
	}
}
