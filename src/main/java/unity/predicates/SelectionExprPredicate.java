package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;
import unity.functions.Expression;

/**
 * Evaluates two expressions on the tuple and applies a predicate to their values.
 */
public class SelectionExprPredicate extends SelectionPredicate {
	private static final long serialVersionUID = 1L;

	private final Expression left, right;

	private final Predicate predicate;

	/** Creates the condition "left predicate right". */
	public SelectionExprPredicate(Expression l, Expression r, Predicate p) {
		left = l;
		right = r;
		predicate = p;
	}

	/** Applies the predicate to both expressions' values on the tuple. */
	public boolean evaluate(Tuple t) throws SQLException {
		// Both expressions are evaluated, left first, before the predicate runs. A subquery
		// expression may yield a List, which the predicate reduces itself.
		return predicate.evaluate(left.evaluate(t), right.evaluate(t));
	}
}
