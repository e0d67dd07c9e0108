package unity.functions;

import unity.engine.Tuple;

public class Minus extends Function {
	public Minus(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
