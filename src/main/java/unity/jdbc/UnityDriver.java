package unity.jdbc;

import java.util.ResourceBundle;

/**
 * Holds the engine's shared settings: the message bundle, the debug flag and the class loader for functions.
 */
public class UnityDriver {
	/**
	 * This is loaded when the class initialises, and a missing messages bundle makes that
	 * initialisation fail.
	 */
	public static ResourceBundle i18n = ResourceBundle.getBundle("unity.jdbc.messages");

	public static boolean DEBUG;

	public static ClassLoader classLoader = UnityDriver.class.getClassLoader();
}
