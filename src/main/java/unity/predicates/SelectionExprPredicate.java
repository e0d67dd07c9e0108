package unity.predicates;
import unity.engine.Tuple;

import unity.functions.Expression;

public class SelectionExprPredicate extends SelectionPredicate {
	public SelectionExprPredicate(Expression l, Expression r, Predicate p) {
	}

	public boolean evaluate(Tuple t) {
		return false;
	}
}
