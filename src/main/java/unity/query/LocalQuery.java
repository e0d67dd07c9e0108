package unity.query;
import unity.operators.ResultSetScan;

import unity.annotation.SourceDatabase;

public class LocalQuery implements java.io.Serializable {
	public String getSQLQueryString() {
		return null;
	}

	public String getDatabaseName() {
		return null;
	}

	public Thread getExecutionThread() {
		return null;
	}

	public boolean hasErrorMessage() {
		return false;
	}

	public String getErrorMessage() {
		return null;
	}

	public SourceDatabase getDatabase() {
		return null;
	}

	public LocalQuery(SourceDatabase db, String sql) {
	}

	public void execute(ResultSetScan scan) {
	}
}
