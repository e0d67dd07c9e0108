package unity.predicates;


public class GreaterEqual extends Predicate {
	public GreaterEqual() {
	}
}
