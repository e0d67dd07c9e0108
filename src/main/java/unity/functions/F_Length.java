package unity.functions;

import unity.engine.Tuple;

public class F_Length extends Function {
	public F_Length(Expression e) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
