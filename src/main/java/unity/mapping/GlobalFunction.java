package unity.mapping;

/**
 * A global (user-defined) function: its name and return type.
 */
public class GlobalFunction implements java.io.Serializable {
	private final String name;
	private final int returnType;

	/**
	 * Creates the function of the name and return type (100: DOUBLE, else a java.sql.Types code).
	 */
	public GlobalFunction(String name, int returnType) {
		this.name = name;
		this.returnType = returnType;
	}

	/**
	 * Returns the return type code.
	 */
	public int getReturnType() {
		return returnType;
	}

	/**
	 * Returns the name.
	 */
	public String toString() {
		return name;
	}
}
