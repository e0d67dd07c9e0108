package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * SUBSTRING(s, start, length): the part of s from the 1-based start, to the end when no length is given.
 */
public class F_Substring extends Function {
	/**
	 * Creates SUBSTRING(e, start, len); len may be null.
	 */
	public F_Substring(Expression e, Expression start, Expression len) {
		super(Types.VARCHAR, e, start, len);
	}

	/**
	 * Returns the parameter types: string, start, length.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.VARCHAR, Types.INTEGER, Types.INTEGER};
	}

	/**
	 * Returns the substring, null when a value is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object[] v = values(t);
		if (v == null)
			return null;
		String s = v[0].toString();
		// Converts the 1-based SQL start to a 0-based index.
		int start = ((Number) convert(v[1], Types.INTEGER)).intValue() - 1;
		int b = Math.min(Math.max(start, 0), s.length());
		// Both ends are clamped to the string, and a negative length gives an empty string. For
		// example, ('abcdef', 0, 3) gives 'ab', because start 0 stands before the first character.
		int e = v[2] == null ? s.length() : Math.min(Math.max(start + ((Number) convert(v[2], Types.INTEGER)).intValue(), b), s.length());
		return s.substring(b, e);
	}
}
