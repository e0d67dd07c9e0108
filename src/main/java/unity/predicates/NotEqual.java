package unity.predicates;


public class NotEqual extends Predicate {
	public NotEqual() {
	}
}
