package unity.predicates;


public class Like extends Predicate {
	public Like(boolean negated) {
	}
}
