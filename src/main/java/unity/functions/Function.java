package unity.functions;

import java.sql.SQLException;

public abstract class Function extends Expression {
	public static Expression[] validateTypes(String name, int[] types, Expression[] params, int numParams) throws SQLException {
		return null;
	}

	public static Expression[] validateTypes(String name, int[] types, Expression[] params) throws SQLException {
		return null;
	}
}
