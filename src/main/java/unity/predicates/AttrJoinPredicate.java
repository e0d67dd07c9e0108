package unity.predicates;


public class AttrJoinPredicate extends JoinPredicate {
	public AttrJoinPredicate(int[] l, int[] r, SelectionPredicate extra) {
	}
}
