package unity.functions;

import unity.engine.Tuple;

public class F_Cast extends Function {
	public F_Cast(Expression e, int fromType, int toType) {
	}

	public F_Cast(Expression e, int fromType, String toTypeName) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
