package unity.predicates;

import unity.functions.Expression;

public class ExprJoinPredicate extends JoinPredicate {
	public ExprJoinPredicate(Expression[] l, Expression[] r, SelectionPredicate extra) {
	}
}
