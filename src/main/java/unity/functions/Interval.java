package unity.functions;

import unity.engine.Tuple;

public class Interval extends Expression {
	public Object evaluate(Tuple t) {
		return null;
	}
}
