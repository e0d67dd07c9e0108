package unity.functions;

import unity.engine.Tuple;

/**
 * A constant value; a String value loses one pair of surrounding single quotes, and the quotes doubled within it
 * are undoubled.
 */
public class ConstantValue extends Expression {
	private Object value;

	/**
	 * Creates the constant; its return type comes from the value's class.
	 */
	public ConstantValue(Object v) {
		// Needing length over 1 leaves a lone quote alone; "'it''s'" becomes it's.
		if (v instanceof String && ((String) v).length() > 1 && ((String) v).startsWith("'") && ((String) v).endsWith("'"))
			v = ((String) v).substring(1, ((String) v).length() - 1).replace("''", "'");
		value = v;
		returnType = Function.typeOf(v);
	}

	/**
	 * Converts the value to the type where it can (the return type follows the value), else leaves it.
	 */
	public void changeType(int t) {
		value = Function.convert(value, t);
		// The type is derived again, so it matches the value whether or not the conversion
		// succeeded.
		returnType = Function.typeOf(value);
	}

	/**
	 * Returns the value.
	 */
	public Object evaluate(Tuple t) {
		return value;
	}

	/**
	 * Returns the value's text.
	 */
	public String toString() {
		return String.valueOf(value);
	}
}
