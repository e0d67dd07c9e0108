package unity.util;


public class StringFunc {
	public static String oneLineSQL(String s) {
		return null;
	}

	public static String safeMongo(String s) {
		return null;
	}

	public static boolean isDelimited(String s, char c) {
		return false;
	}

	public static String delimitName(String s, char c) {
		return null;
	}

	public static String delimitName(String s) {
		return null;
	}

	public static String undelimitName(String s, char c) {
		return null;
	}

	public static String idHashKey(String[] parts) {
		return null;
	}

	public static String convertSQLPatternToJavaPattern(String p) {
		return null;
	}
}
