package unity.functions;

import unity.engine.Tuple;

public class F_Adddate extends Function {
	public F_Adddate(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
