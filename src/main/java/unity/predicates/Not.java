package unity.predicates;
import unity.engine.Tuple;


public class Not extends SelectionPredicate {
	public Not(SelectionPredicate p) {
	}

	public boolean evaluate(Tuple t) {
		return false;
	}
}
