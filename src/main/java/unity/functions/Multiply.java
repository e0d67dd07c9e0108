package unity.functions;

import java.sql.SQLException;
import unity.engine.Tuple;

/**
 * Multiplication.
 */
public class Multiply extends Function {
	/**
	 * Creates left * right.
	 */
	public Multiply(Expression left, Expression right) {
		super(numericType(left.getReturnType(), right.getReturnType()), left, right);
	}

	/**
	 * Returns left * right, null when either is null.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		// The product is exact in BigDecimal and then converted, so an INTEGER result beyond int
		// range keeps only its low bits.
		return arith('*', values(t));
	}
}
