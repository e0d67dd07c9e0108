package unity.predicates;
import unity.engine.Tuple;


public class And extends SelectionPredicate {
	public And(SelectionPredicate l, SelectionPredicate r) {
	}

	public boolean evaluate(Tuple t) {
		return false;
	}
}
