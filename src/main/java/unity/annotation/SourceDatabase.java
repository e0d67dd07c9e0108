package unity.annotation;

import java.util.Properties;

/** A source database: its name, connection data, identifier quote, dialect id and dialect properties. */
public class SourceDatabase implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	protected String databaseName;
	protected String url;
	protected String userId;
	protected String password;
	/**
	 * Double quote unless a subclass sets another, as AnnotatedSourceDatabase's constructor does.
	 */
	protected char delimitChar = '"';
	protected int databaseId;
	protected Properties properties;

	/** The dialect id of the database product. */
	public int getDatabaseId() {
		return databaseId;
	}

	/** The identifier quote character of the database. */
	public char getDelimitChar() {
		return delimitChar;
	}

	/** A dialect property, or null when absent. */
	public Object getProperty(String key) {
		// No properties gives null rather than an exception; Properties.get returns the stored
		// object, including non-String values.
		return properties == null ? null : properties.get(key);
	}

	/** The name of the database in the engine. */
	public String getDatabaseName() {
		return databaseName;
	}

	/** The JDBC URL. */
	public String getURL() {
		return url;
	}

	/** The user id for connecting, or null. */
	public String getUserId() {
		return userId;
	}

	/** The password for connecting, or null. */
	public String getPassword() {
		return password;
	}
}
