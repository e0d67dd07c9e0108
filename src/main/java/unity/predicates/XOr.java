package unity.predicates;
import unity.engine.Tuple;


public class XOr extends SelectionPredicate {
	public XOr(SelectionPredicate l, SelectionPredicate r) {
	}

	public boolean evaluate(Tuple t) {
		return false;
	}
}
