package unity.functions;

import unity.engine.Tuple;

public class F_Day extends Function {
	public F_Day(Expression e) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
