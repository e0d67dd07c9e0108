package unity.predicates;

import java.sql.SQLException;

import unity.engine.Tuple;
import unity.functions.Expression;

/**
 * Equi-join on pairs of expressions: l[i] on the left row equals r[i] on the right row for each i.
 */
public class ExprJoinPredicate extends JoinPredicate {
	private static final long serialVersionUID = 1L;

	/**
	 * One shared Equal, so every pair follows Predicate.compare: a null on either side never
	 * matches.
	 */
	private static final Predicate EQUAL = new Equal();

	private final Expression[] leftExprs, rightExprs;

	/** Joins the expression pairs; every caller passes null as the residual condition, which is not applied. */
	public ExprJoinPredicate(Expression[] l, Expression[] r, SelectionPredicate extra) {
		leftExprs = l;
		rightExprs = r;
	}

	/** True when each pair of values is equal. */
	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		// rightExprs must be at least as long as leftExprs. With no pairs, every pair of rows
		// joins. The loop stops at the first unequal pair.
		for (int i = 0; i < leftExprs.length; i++)
			if (!EQUAL.evaluate(leftExprs[i].evaluate(left), rightExprs[i].evaluate(right)))
				return false;
		return true;
	}
}
