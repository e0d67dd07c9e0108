package unity.functions;

import unity.engine.Tuple;

public class Null extends Expression {
	public Null() {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
