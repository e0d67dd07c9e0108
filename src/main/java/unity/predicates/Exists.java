package unity.predicates;
import unity.engine.Tuple;

import unity.functions.Expression;

public class Exists extends SelectionPredicate {
	public Exists(unity.functions.Expression sq) {
	}

	public boolean evaluate(Tuple t) {
		return false;
	}
}
