package unity.query;

import java.sql.SQLException;
import unity.generic.jdbc.Parameter;

public abstract class GlobalCommand implements java.io.Serializable {
	public Parameter getParameter(int index) {
		return null;
	}

	public abstract void setParameter(int index, int type, Object value) throws SQLException;

	public abstract String getDatabaseInfo();

	public void addParameter(Parameter p) {
	}
}
