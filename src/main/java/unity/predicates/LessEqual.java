package unity.predicates;


public class LessEqual extends Predicate {
	public LessEqual() {
	}
}
