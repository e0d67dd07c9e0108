package unity.mapping;


public class Database {
	public int getDatabaseId() {
		return 0;
	}

	public String getProductName() {
		return null;
	}

	public java.util.Properties getProperties() {
		return null;
	}

	public boolean isSystemSchema(String s) {
		return false;
	}
}
