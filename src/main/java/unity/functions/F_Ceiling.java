package unity.functions;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Types;
import unity.engine.Tuple;

/**
 * CEILING(x): the smallest integral value not less than x, in the argument's numeric type.
 */
public class F_Ceiling extends Function {
	/**
	 * Creates CEILING(e).
	 */
	public F_Ceiling(Expression e) {
		// numericType of a type with itself keeps the integer and decimal types and maps every
		// other type to DOUBLE.
		super(numericType(e.getReturnType(), e.getReturnType()), e);
	}

	/**
	 * Returns the parameter types: one number.
	 */
	public static int[] getParamListTypes() {
		return new int[] {Types.OTHER};
	}

	/**
	 * Returns the ceiling, null for null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		Object v = args[0].evaluate(t);
		// Going through BigDecimal keeps the rounding exact, so -1.5 gives -1 and 2.1 gives 3,
		// before converting back.
		return v == null ? null : convert(((BigDecimal) convert(v, Types.DECIMAL)).setScale(0, RoundingMode.CEILING), returnType);
	}
}
