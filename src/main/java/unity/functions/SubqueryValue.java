package unity.functions;

import unity.engine.Tuple;
import unity.operators.Operator;
import unity.query.SubQuery;

public class SubqueryValue extends Expression {
	public SubqueryValue(unity.operators.Operator op, unity.query.SubQuery sq) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
