package unity.functions;

import unity.engine.Tuple;

public class Multiply extends Function {
	public Multiply(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
