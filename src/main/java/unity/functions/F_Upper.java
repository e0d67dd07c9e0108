package unity.functions;

import unity.engine.Tuple;

public class F_Upper extends Function {
	public F_Upper(Expression e) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
