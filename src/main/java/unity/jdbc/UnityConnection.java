package unity.jdbc;

/**
 * The engine's connection type; only held by a GlobalQuery.
 */
public class UnityConnection {
}
