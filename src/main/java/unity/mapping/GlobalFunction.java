package unity.mapping;

/**
 * A global (user-defined) function, known by its return type.
 */
public class GlobalFunction implements java.io.Serializable {
	/**
	 * The field is final, so the return type stays fixed for the object's lifetime.
	 */
	private final int returnType;

	/**
	 * Creates the function of the return type (100: DOUBLE, else a java.sql.Types code).
	 */
	public GlobalFunction(int returnType) {
		this.returnType = returnType;
	}

	/**
	 * Returns the return type code.
	 */
	public int getReturnType() {
		return returnType;
	}
}
