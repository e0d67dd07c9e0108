package unity.functions;

import unity.engine.Tuple;

public class F_Substring extends Function {
	public F_Substring(Expression e, Expression start, Expression len) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
