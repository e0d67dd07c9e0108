package unity.functions;

import unity.engine.Tuple;

public class F_Trim extends Function {
	public F_Trim(Expression e, String where, Expression chars) {
	}

	public static int[] getParamListTypes() {
		return null;
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
