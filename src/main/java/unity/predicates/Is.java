package unity.predicates;


public class Is extends Predicate {
	public Is(boolean negated) {
	}
}
