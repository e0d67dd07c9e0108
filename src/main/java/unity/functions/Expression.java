package unity.functions;

import java.sql.SQLException;
import unity.engine.Tuple;

/**
 * An expression the engine evaluates on a tuple; its return type is a java.sql.Types code.
 */
public abstract class Expression implements java.io.Serializable {
	/**
	 * Left at 0, it equals java.sql.Types.NULL.
	 */
	protected int returnType;
	/**
	 * Null for the outermost expression.
	 */
	protected Expression parent;

	/**
	 * Evaluates the expression on a tuple (constant expressions accept null).
	 */
	public abstract Object evaluate(Tuple t) throws SQLException;

	/**
	 * Sets the java.sql.Types code of the value.
	 */
	public void setReturnType(int t) {
		returnType = t;
	}

	/**
	 * Returns the java.sql.Types code of the value.
	 */
	public int getReturnType() {
		return returnType;
	}

	/**
	 * Sets the expression containing this one.
	 */
	public void setParent(Expression p) {
		parent = p;
	}

	/**
	 * Returns the expression containing this one, or null.
	 */
	public Expression getParent() {
		return parent;
	}
}
