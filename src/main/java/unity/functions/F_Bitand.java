package unity.functions;

import unity.engine.Tuple;

public class F_Bitand extends Function {
	public F_Bitand(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
