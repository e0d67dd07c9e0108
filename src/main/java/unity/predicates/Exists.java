package unity.predicates;

import java.sql.SQLException;
import java.util.List;

import unity.engine.Tuple;
import unity.functions.Expression;

/**
 * EXISTS: the subquery returns at least one row.
 */
public class Exists extends SelectionPredicate {
	private static final long serialVersionUID = 1L;

	private final Expression subquery;

	/** Creates the test over a subquery expression, normally a SubqueryValue. */
	public Exists(Expression sq) {
		subquery = sq;
	}

	/** True when the subquery's value list for the tuple is not empty. */
	public boolean evaluate(Tuple t) throws SQLException {
		// The subquery must evaluate to a List. A list holding only a null still counts as one
		// row.
		return !((List<?>) subquery.evaluate(t)).isEmpty();
	}
}
