package unity.predicates;


public class IntJoinPredicate extends JoinPredicate {
	public IntJoinPredicate(int l, int r, SelectionPredicate extra) {
	}
}
