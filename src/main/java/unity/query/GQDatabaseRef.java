package unity.query;

import unity.annotation.SourceDatabase;

/**
 * Reference from a query to a source database.
 */
public class GQDatabaseRef implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/** The local engine: a node placed here is evaluated by the engine itself. */
	public static final GQDatabaseRef PELVELIN_DBREF = new GQDatabaseRef("PELVELIN", null);

	/**
	 * The name as written in the query.
	 */
	private String name;

	/**
	 * Null for the local engine, PELVELIN_DBREF.
	 */
	private SourceDatabase db;

	/** Creates a reference named as in the query to a source database. */
	public GQDatabaseRef(String name, SourceDatabase db) {
		this.name = name;
		this.db = db;
	}

	/** Returns the source database, null for the local engine. */
	public SourceDatabase getDatabase() {
		return db;
	}

	/** Returns the database name. */
	public String getName() {
		return name;
	}
}
