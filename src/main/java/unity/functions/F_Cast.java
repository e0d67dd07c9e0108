package unity.functions;

import java.sql.SQLException;
import unity.engine.Attribute;
import unity.engine.Tuple;

/**
 * Converts its argument's value to a type (CAST).
 */
public class F_Cast extends Function {
	/**
	 * Casts the expression to the java.sql.Types type (fromType 0: unknown).
	 */
	public F_Cast(Expression e, int fromType, int toType) {
		// fromType is not kept; only the target type matters at evaluation.
		super(toType, e);
	}

	/**
	 * Casts the expression to the type of the SQL name, e.g. INTEGER or DECIMAL(10,2).
	 */
	public F_Cast(Expression e, int fromType, String toTypeName) {
		// Precision and scale are dropped, so DECIMAL(10,2) resolves as DECIMAL and values are not
		// rounded to two places.
		this(e, fromType, Attribute.getTypeBySQLName(toTypeName.replaceAll("\\(.*", "").trim()));
	}

	/**
	 * Returns the value converted to the target type (unchanged when it does not convert).
	 */
	public Object evaluate(Tuple t) throws SQLException {
		return convert(args[0].evaluate(t), returnType);
	}
}
