package unity.annotation;


public class AnnotatedSourceField extends SourceField {
	public AnnotatedSourceField(String catalog, String schema, String table, String column, int dataType, String typeName, int columnSize, int decimalDigits, int radix, int nullable, String remarks, String columnDefault, int charOctetLength, int ordinal, String isNullable) {
	}

	public boolean isBlob() {
		return false;
	}

	public String getSQLColumnName() {
		return null;
	}

	public void setNumDistinctValues(int n) {
		
	}

	public int getNumDistinctValues() {
		return 0;
	}

	public int getJavaDataType() {
		return 0;
	}

	public int getByteSize() {
		return 0;
	}

	public int getDecimalDigits() {
		return 0;
	}
}
