package unity.functions;

import unity.engine.Tuple;

public class F_Bitxor extends Function {
	public F_Bitxor(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
