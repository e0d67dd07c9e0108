package unity.query;

import unity.annotation.SourceDatabase;

public class GQDatabaseRef implements java.io.Serializable {
	public static GQDatabaseRef PELVELIN_DBREF;

	public SourceDatabase getDatabase() {
		return null;
	}

	public String getName() {
		return null;
	}

	public GQDatabaseRef(String name, SourceDatabase db) {
	}
}
