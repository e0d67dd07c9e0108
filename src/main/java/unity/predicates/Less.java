package unity.predicates;


public class Less extends Predicate {
	public Less() {
	}
}
