package unity.functions;

import unity.engine.Tuple;

public class ConstantValue extends Expression {
	public ConstantValue(Object v) {
	}

	public void changeType(int t) {
		
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
