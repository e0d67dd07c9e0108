package unity.functions;

import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * TRIM: removes repeated characters (default a space) from the start (LEADING), end (TRAILING) or both (BOTH).
 */
public class F_Trim extends Function {
	/**
	 * LEADING trims only the start and TRAILING only the end. Any other value trims both.
	 */
	private final String mode;

	/**
	 * Creates TRIM of e in the mode, removing chars (null: a space).
	 */
	public F_Trim(Expression e, String where, Expression chars) {
		super(Types.VARCHAR, e, chars);
		mode = where;
	}

	/**
	 * Returns the parameter types: string, then mode or characters, then characters.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
	}

	/**
	 * Returns the trimmed string, null when a value is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object[] v = values(t);
		if (v == null)
			return null;
		// The trim text is removed as a whole string, repeatedly, not as a set of characters.
		// Trimming 'ab' from 'ababxa' in BOTH mode leaves 'xa'.
		String s = v[0].toString(), c = v[1] == null ? " " : v[1].toString();
		// The isEmpty check keeps an empty trim string from looping forever.
		while (!mode.equals("TRAILING") && !c.isEmpty() && s.startsWith(c))
			s = s.substring(c.length());
		while (!mode.equals("LEADING") && !c.isEmpty() && s.endsWith(c))
			s = s.substring(0, s.length() - c.length());
		return s;
	}
}
