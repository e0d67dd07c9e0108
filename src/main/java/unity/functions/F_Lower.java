package unity.functions;

import unity.engine.Tuple;

public class F_Lower extends Function {
	public F_Lower(Expression e) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
