package unity.query;

import java.sql.SQLException;
import java.util.ArrayList;

import unity.generic.jdbc.Parameter;

/**
 * A statement for the engine (query or update) with its {@code ?} parameters.
 */
public abstract class GlobalCommand implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept in the order of the ? marks, so list index i holds parameter i+1.
	 */
	private ArrayList<Parameter> parameters = new ArrayList<Parameter>();

	/** Adds the next {@code ?} parameter of the statement. */
	public void addParameter(Parameter p) {
		parameters.add(p);
	}

	/** Returns the parameter at a 1-based index. */
	public Parameter getParameter(int index) {
		// Index 1 reads the first parameter. 0 or an index past the end throws
		// IndexOutOfBoundsException.
		return parameters.get(index - 1);
	}

	/** Binds the value of the parameter at a 1-based index, of a java.sql.Types type. */
	public abstract void setParameter(int index, int type, Object value) throws SQLException;

	/** Returns a description of the databases the command uses. */
	public abstract String getDatabaseInfo();
}
