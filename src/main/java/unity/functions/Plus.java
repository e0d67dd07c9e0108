package unity.functions;

import unity.engine.Tuple;

public class Plus extends Function {
	public Plus(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
