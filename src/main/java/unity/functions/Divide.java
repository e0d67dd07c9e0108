package unity.functions;

import unity.engine.Tuple;

public class Divide extends Function {
	public Divide(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
