package unity.predicates;


public class All extends Predicate {
	public All(Predicate p) {
	}
}
