package unity.annotation;


public class SourceDatabase implements java.io.Serializable {
	public int getDatabaseId() {
		return 0;
	}

	public char getDelimitChar() {
		return '"';
	}

	public Object getProperty(String key) {
		return null;
	}

	public String getDatabaseName() {
		return null;
	}

	public String getURL() {
		return null;
	}

	public String getUserId() {
		return null;
	}

	public String getPassword() {
		return null;
	}
}
