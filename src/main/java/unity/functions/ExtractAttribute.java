package unity.functions;

import unity.engine.Tuple;

/**
 * The value of one attribute of the tuple.
 */
public class ExtractAttribute extends Expression {
	/**
	 * Fixed at construction, so the same position is read from every tuple; position 0 is the
	 * first column.
	 */
	private final int index;

	/**
	 * Extracts the attribute at the index.
	 */
	public ExtractAttribute(int idx) {
		index = idx;
	}

	/**
	 * Returns the tuple's value at the index.
	 */
	public Object evaluate(Tuple t) {
		return t.getObject(index);
	}
}
