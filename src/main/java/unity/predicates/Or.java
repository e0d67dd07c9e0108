package unity.predicates;
import unity.engine.Tuple;


public class Or extends SelectionPredicate {
	public Or(SelectionPredicate l, SelectionPredicate r) {
	}

	public boolean evaluate(Tuple t) {
		return false;
	}
}
