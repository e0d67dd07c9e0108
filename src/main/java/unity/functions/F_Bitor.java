package unity.functions;

import unity.engine.Tuple;

public class F_Bitor extends Function {
	public F_Bitor(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
