package unity.predicates;


public class Equal extends Predicate {
	public Equal() {
	}
}
