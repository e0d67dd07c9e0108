package unity.functions;

import unity.engine.Tuple;

public class ExprList extends Expression {
	public ExprList(Expression[] l) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
