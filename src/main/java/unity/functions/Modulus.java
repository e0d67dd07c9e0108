package unity.functions;

import unity.engine.Tuple;

public class Modulus extends Function {
	public Modulus(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
