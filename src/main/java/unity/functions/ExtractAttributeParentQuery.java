package unity.functions;

import unity.engine.Tuple;
import unity.query.SubQuery;

/**
 * Reads a value of the outer query's current row, for a correlated subquery.
 */
public class ExtractAttributeParentQuery extends Expression {
	private final SubQuery sq;
	private final int index;

	/**
	 * Creates an extraction of the outer row's value at index.
	 */
	public ExtractAttributeParentQuery(SubQuery sq, int index) {
		this.sq = sq;
		this.index = index;
	}

	/**
	 * Returns the value at the index of the subquery's outer row.
	 */
	public Object evaluate(Tuple t) {
		// Ignores t and reads the outer row that SubqueryValue.evaluate records before running the
		// subquery, so it follows the current outer row.
		return sq.getOuterTuple().getObject(index);
	}
}
