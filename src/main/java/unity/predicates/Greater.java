package unity.predicates;


public class Greater extends Predicate {
	public Greater() {
	}
}
