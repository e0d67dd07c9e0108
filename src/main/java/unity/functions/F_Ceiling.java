package unity.functions;

import unity.engine.Tuple;

public class F_Ceiling extends Function {
	public F_Ceiling(Expression e) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
