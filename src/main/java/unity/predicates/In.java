package unity.predicates;


public class In extends Predicate {
	public In(boolean negated) {
	}
}
