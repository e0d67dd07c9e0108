package unity.functions;

import java.sql.SQLException;
import java.util.ArrayList;
import unity.engine.Tuple;

/**
 * A list of values, as in IN (a, b, c).
 */
public class ExprList extends Expression {
	private final Expression[] items;

	/**
	 * Creates the list of the item expressions.
	 */
	public ExprList(Expression[] l) {
		items = l;
	}

	/**
	 * Returns the list of the items' values.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		// A new list on each call, in item order; an item's exception stops evaluation and
		// propagates.
		ArrayList<Object> values = new ArrayList<Object>();
		for (Expression e : items)
			values.add(e.evaluate(t));
		return values;
	}
}
