package unity.functions;

import java.sql.SQLException;
import java.util.ArrayList;
import unity.engine.Tuple;
import unity.operators.Operator;
import unity.operators.ResultSetScan;
import unity.query.SubQuery;

/**
 * The value of a subquery: the list of its first column's values, computed for the current outer row.
 */
public class SubqueryValue extends Expression {
	private final Operator op;
	private final SubQuery sq;

	/**
	 * Creates the value of a subquery evaluated by an operator tree.
	 */
	public SubqueryValue(Operator op, SubQuery sq) {
		this.op = op;
		this.sq = sq;
	}

	/**
	 * Records t as the outer row, executes the subquery's local queries, runs its operator and returns
	 * an ArrayList of the first column's values.
	 */
	public Object evaluate(Tuple t) throws SQLException {
		// This is set before the subquery runs, so ExtractAttributeParentQuery reads this row and
		// not the previous one.
		sq.setOuterTuple(t);
		execute(op);
		ArrayList<Object> values = new ArrayList<Object>();
		Tuple row = new Tuple();
		// The operator is re-initialised for every outer row. One Tuple is reused for all result
		// rows, so only the first column's value is copied out.
		op.init();
		while (op.next(row))
			values.add(row.getObject(0));
		op.close();
		return values;
	}

	/** Starts the local query of every scan in the operator tree. */
	private static void execute(Operator o) {
		if (o instanceof ResultSetScan)
			((ResultSetScan) o).getQuery().execute((ResultSetScan) o);
		// Children are visited by index until getChild returns null.
		for (int i = 0; o.getChild(i) != null; i++)
			execute(o.getChild(i));
	}
}
