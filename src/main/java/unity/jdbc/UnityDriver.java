package unity.jdbc;


public class UnityDriver {
	public static java.util.ResourceBundle i18n;

	public static boolean DEBUG;

	public static ClassLoader classLoader;
}
