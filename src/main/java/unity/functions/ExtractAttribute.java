package unity.functions;

import unity.engine.Tuple;

public class ExtractAttribute extends Expression {
	public ExtractAttribute(int idx) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
