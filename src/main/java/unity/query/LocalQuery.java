package unity.query;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import unity.annotation.SourceDatabase;
import unity.operators.ResultSetScan;

/**
 * One SQL query sent to one source database and executed on its own thread.
 */
public class LocalQuery implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private SourceDatabase database;

	private String sql;

	/**
	 * Not serialized, so after deserialization the thread and connection are null until execute
	 * runs.
	 */
	private transient Thread executionThread;

	private transient Connection connection;

	/**
	 * Volatile because the execution thread writes it and other threads read it.
	 */
	private volatile String errorMessage;

	/**
	 * Creates a query of the given SQL on a source database.
	 */
	public LocalQuery(SourceDatabase db, String sql) {
		database = db;
		this.sql = sql;
	}

	/** Returns the SQL text. */
	public String getSQLQueryString() {
		return sql;
	}

	/** Returns the name of the source database. */
	public String getDatabaseName() {
		return database.getDatabaseName();
	}

	/** Returns the thread of the latest execution, or null before the first. */
	public Thread getExecutionThread() {
		return executionThread;
	}

	/** Returns true once the latest execution has failed. */
	public boolean hasErrorMessage() {
		return errorMessage != null;
	}

	/** Returns the message of the latest failure. */
	public String getErrorMessage() {
		return errorMessage;
	}

	/** Returns the source database. */
	public SourceDatabase getDatabase() {
		return database;
	}

	/**
	 * Starts a thread that connects to the database, runs the SQL and hands the result set to the scan;
	 * a failure sets the error message instead. The connection of a previous execution is closed.
	 */
	public void execute(ResultSetScan scan) {
		// Cleared first so the scan cannot see the previous execution's result set.
		scan.setResultSet(null);
		errorMessage = null;
		try {
			// Only the latest connection is kept. A failure to close it is ignored so a new
			// execution can still start.
			if (connection != null)
				connection.close();
		} catch (SQLException e) {
		}
		// Returns before the query finishes. Callers join getExecutionThread before reading the
		// result or the error.
		executionThread = new Thread(() -> {
			try {
				connection = DriverManager.getConnection(database.getURL(), database.getUserId(), database.getPassword());
				scan.setResultSet(connection.createStatement().executeQuery(sql));
			} catch (Exception e) {
				// Some exceptions carry no message, so toString is used and every failure makes
				// hasErrorMessage true.
				errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
			}
		});
		executionThread.start();
	}

	/** Returns the database name and the SQL. */
	public String toString() {
		return getDatabaseName() + ": " + sql;
	}
}
