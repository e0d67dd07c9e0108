package unity.functions;

import unity.engine.Tuple;

public class F_Datesub extends Function {
	public F_Datesub(Expression left, Expression right) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
