package unity.predicates;

import unity.functions.Expression;
import unity.functions.ExtractAttribute;

/**
 * Equi-join on pairs of columns: left column l[i] equals right column r[i] for each i.
 */
public class AttrJoinPredicate extends ExprJoinPredicate {
	private static final long serialVersionUID = 1L;

	/** Joins the column pairs; the residual condition is not applied. */
	public AttrJoinPredicate(int[] l, int[] r, SelectionPredicate extra) {
		// The residual condition is handed on unchanged to the superclass constructor.
		super(columns(l), columns(r), extra);
	}

	/**
	 * Wraps each column index as an attribute-extracting expression in the same order, so pair i
	 * of l and r still lines up.
	 */
	private static Expression[] columns(int[] indexes) {
		Expression[] e = new Expression[indexes.length];
		for (int i = 0; i < e.length; i++)
			e[i] = new ExtractAttribute(indexes[i]);
		return e;
	}
}
