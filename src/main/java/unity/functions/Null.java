package unity.functions;

import unity.engine.Tuple;

/**
 * The SQL NULL constant.
 */
public class Null extends Expression {
	/**
	 * Creates the NULL constant.
	 */
	public Null() {
	}

	/**
	 * Returns null.
	 */
	public Object evaluate(Tuple t) {
		// Used as an argument, this makes Function.values return null, so the function yields
		// null.
		return null;
	}
}
