package unity.functions;

import java.sql.SQLException;
import unity.engine.Tuple;

/**
 * Division (integer division for integer types).
 */
public class Divide extends Function {
	/**
	 * Creates left / right.
	 */
	public Divide(Expression left, Expression right) {
		// The return type is fixed here from the operands' types at construction; later changes to
		// them do not alter it.
		super(numericType(left.getReturnType(), right.getReturnType()), left, right);
	}

	/**
	 * Returns left / right, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		return arith('/', values(t));
	}
}
