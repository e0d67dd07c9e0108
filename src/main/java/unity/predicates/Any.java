package unity.predicates;


public class Any extends Predicate {
	public Any(Predicate p) {
	}
}
