package unity.engine;

import java.util.Arrays;

/**
 * One row: an array of values and the relation describing them.
 */
public class Tuple implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Object[] values;

	private Relation relation;

	/**
	 * Creates an empty tuple.
	 */
	public Tuple() {
	}

	/** Sets the values; the array is kept, not copied. */
	public void setValues(Object[] v) {
		values = v;
	}

	/** Sets the relation describing the values. */
	public void setRelation(Relation r) {
		relation = r;
	}

	/** Returns the value at an index. */
	public Object getObject(int i) {
		// setValues must have been called first.
		return values[i];
	}

	/** Returns the values as text. */
	public String toString() {
		// Unset values print as "null".
		return Arrays.toString(values);
	}
}
