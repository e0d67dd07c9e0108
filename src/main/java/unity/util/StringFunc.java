package unity.util;

/** String helpers for SQL text, identifiers and patterns. */
public class StringFunc {
	/** Puts the SQL on one line: each line break, with the blanks around it, becomes one space. */
	public static String oneLineSQL(String s) {
		// For example, "SELECT a  \n   FROM t\r\n" becomes "SELECT a FROM t". Runs of blanks with
		// no line break are kept.
		return s == null ? null : s.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
	}

	/** Escapes text for a JSON string literal; null gives an empty string. */
	public static String safeMongo(String s) {
		if (s == null)
			return "";
		// Eight spare characters for escapes before the builder grows.
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\')
				sb.append('\\').append(ch);
			else if (ch == '\n')
				sb.append("\\n");
			else if (ch == '\r')
				sb.append("\\r");
			else if (ch == '\t')
				sb.append("\\t");
			else if (ch < ' ')
				sb.append(String.format("\\u%04x", (int) ch));
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	/** True when the text starts and ends with the delimiter. */
	public static boolean isDelimited(String s, char c) {
		// Length above 1, so a lone delimiter character is not both ends. Two delimiters alone
		// count and undelimit to "".
		return s != null && s.length() > 1 && s.charAt(0) == c && s.charAt(s.length() - 1) == c;
	}

	/** Wraps the name in the delimiter, first removing delimiters (" or c) already around it; null gives null. */
	public static String delimitName(String s, char c) {
		if (s == null)
			return null;
		// Stripping quotes and c first prevents double wrapping. For example, "\"a\"" with '`'
		// gives "`a`".
		return c + undelimitName(undelimitName(s, '"'), c) + c;
	}

	/** Wraps the name in double quotes. */
	public static String delimitName(String s) {
		return delimitName(s, '"');
	}

	/** Removes one pair of surrounding delimiters, if present. */
	public static String undelimitName(String s, char c) {
		return isDelimited(s, c) ? s.substring(1, s.length() - 1) : s;
	}

	/** The lookup key of a (possibly delimited) name: parts without quotes, lower case, joined by '.'; null parts are skipped. */
	public static String idHashKey(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p == null)
				continue;
			if (sb.length() > 0)
				sb.append('.');
			// For example, {null, "\"Emp\"", "ID"} gives "emp.id".
			sb.append(undelimitName(p, '"').toLowerCase());
		}
		return sb.toString();
	}

	/** Turns an SQL LIKE pattern (surrounding single quotes and doubled quotes allowed) into a Java regular expression. */
	public static String convertSQLPatternToJavaPattern(String p) {
		// For example, "'a_b%'" gives "a.b.*", and a doubled quote inside becomes one quote.
		String s = undelimitName(p, '\'').replace("''", "'");
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '%')
				sb.append(".*");
			else if (ch == '_')
				sb.append('.');
			else if (Character.isLetterOrDigit(ch))
				sb.append(ch);
			else
				sb.append('\\').append(ch);
		}
		return sb.toString();
	}
}
