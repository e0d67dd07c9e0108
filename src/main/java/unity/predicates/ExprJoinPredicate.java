package unity.predicates;

import java.sql.SQLException;
import java.util.Arrays;

import unity.engine.Tuple;
import unity.functions.Expression;

/**
 * Equi-join on pairs of expressions: l[i] on the left row equals r[i] on the right row for each i, then
 * a residual condition on the joined pair.
 */
public class ExprJoinPredicate extends JoinPredicate {
	private static final long serialVersionUID = 1L;

	private static final Predicate EQUAL = new Equal();

	private final Expression[] leftExprs, rightExprs;

	private final SelectionPredicate residual;

	/** Joins the expression pairs, then applies the residual condition (null: none). */
	public ExprJoinPredicate(Expression[] l, Expression[] r, SelectionPredicate extra) {
		leftExprs = l;
		rightExprs = r;
		residual = extra;
	}

	/**
	 * True when each pair of values is equal and the residual condition holds on a tuple of the left
	 * row's values followed by the right's.
	 */
	public boolean evaluate(Tuple left, Tuple right) throws SQLException {
		for (int i = 0; i < leftExprs.length; i++)
			if (!EQUAL.evaluate(leftExprs[i].evaluate(left), rightExprs[i].evaluate(right)))
				return false;
		if (residual == null)
			return true;
		Object[] l = left.getValues(), r = right.getValues();
		Object[] v = Arrays.copyOf(l, l.length + r.length);
		System.arraycopy(r, 0, v, l.length, r.length);
		Tuple t = new Tuple();
		t.setValues(v);
		return residual.evaluate(t);
	}
}
