/*
 * Builds selection and join predicates from hand-made condition trees and evaluates them on
 * in-memory tuples. Field refs carry no table, and relation gives each ref an Attribute at the
 * matching position, linked back to that ref. The selection test traces eight rows through a
 * nested AND/OR/NOT condition and then checks single comparisons. The join test lists which
 * left-right pairs from two small row sets pass each condition.
 */
package unity.predicates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static unity.query.RenderTest.cond;
import static unity.query.RenderTest.expr;
import static unity.query.RenderTest.node;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import unity.annotation.AnnotatedSourceField;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.query.GQFieldRef;
import unity.query.GlobalQuery;
import unity.query.LQCondNode;
import unity.query.LQExprNode;
import unity.query.LQJoinNode;

/**
 * Selection and join predicates built by LQCondNode and evaluated on tuples.
 */
class PredicateTest {
	private final GlobalQuery gq = new GlobalQuery();

	private static LQCondNode cmp(String op, Object left, LQExprNode right) {
		// A left operand that is not already a node is wrapped as a type-100 node.
		return cond(114, op, left instanceof LQExprNode ? (LQExprNode) left : expr(100, left), right);
	}

	private static GQFieldRef field(String name, int type) {
		// A source field of table t with the given SQL type; any type other than INTEGER gets the
		// type name VARCHAR.
		return new GQFieldRef(null, name, new AnnotatedSourceField(null, null, "t", name, type, type == Types.INTEGER ? "INTEGER" : "VARCHAR", 10, 0, 10, 1, null, null, 10, 1, "YES"));
	}

	private static Relation relation(GQFieldRef... refs) {
		Attribute[] attrs = new Attribute[refs.length];
		for (int i = 0; i < refs.length; i++) {
			// A ref without a source field becomes a VARCHAR attribute, and amount below is such a
			// ref.
			attrs[i] = new Attribute(refs[i].toString(), refs[i].getField() == null ? Types.VARCHAR : refs[i].getField().getDataType(), 10);
			attrs[i].setReference(refs[i]);
		}
		return new Relation(attrs);
	}

	private static Tuple tuple(Object... values) {
		Tuple t = new Tuple();
		t.setValues(values);
		return t;
	}

	@Test
	void selectionKeepsExactlyTheMatchingRows() throws SQLException {
		GQFieldRef id = field("id", Types.INTEGER), name = field("name", Types.VARCHAR), amount = new GQFieldRef(null, "amount", null), note = field("note", Types.VARCHAR);
		Relation rel = relation(id, name, amount, note);
		// amount has no source field, so its attribute came out VARCHAR; setting DECIMAL lets it
		// compare against BigDecimal values.
		rel.getAttribute(2).setType(Types.DECIMAL);
		ArrayList<LQExprNode> list = new ArrayList<LQExprNode>();
		list.add(expr(104, 1));
		list.add(expr(104, 2));
		// Reads as (amount > 100 AND (name LIKE 'A%' OR id IN (1, 2))) AND NOT (note IS null).
		LQCondNode where = cond(111, "AND",
				cond(111, "AND", cmp(">", amount, expr(104, 100)),
						cond(110, "OR", cmp("LIKE", name, expr(117, "'A%'")), cmp("IN", id, expr(134, list)))),
				cond(112, "NOT", cmp("IS", note, expr(131, "null"))));
		SelectionPredicate p = where.buildSelectionPredicate(rel, gq, null, null);
		// Each row's trailing comment gives why it passes or fails. Row 6 fails because 'bAx' has
		// no leading A and id 7 is outside the list. Row 7 fails because both OR branches see
		// null.
		Object[][] rows = {
				{1, "Bob", new BigDecimal("150.5"), "x"}, // id in list
				{3, "Alice", new BigDecimal("200"), "y"}, // name like
				{4, "Carl", new BigDecimal("300"), "z"}, // neither
				{2, "Dan", new BigDecimal("99.5"), "w"}, // amount not > 100
				{5, "Ann", new BigDecimal("120"), null}, // note null
				{6, "Amy", null, "n"}, // amount null
				{7, "bAx", new BigDecimal("101"), "m"}, // A not first
				{null, null, new BigDecimal("500"), "k"}}; // nulls match nothing
		List<Integer> kept = new ArrayList<Integer>();
		for (int i = 0; i < rows.length; i++)
			if (p.evaluate(tuple(rows[i])))
				kept.add(i);
		// Only rows 0 and 1 pass all three parts of the condition.
		assertEquals(List.of(0, 1), kept);

		// The quoted literal '3' equals the integer id 3 but not 4.
		assertEquals(List.of(true, false), ids(cmp("=", id, expr(101, "'3'")).buildSelectionPredicate(rel, gq, null, null), 3, 4));
		// > ANY over (1, 2): 2 beats 1, but 1 beats neither value.
		assertEquals(List.of(true, false), ids(cmp("> ANY", id, expr(134, list)).buildSelectionPredicate(rel, gq, null, null), 2, 1));
		// > ALL over (1, 2): 3 beats both values, but 2 does not beat 2.
		assertEquals(List.of(true, false), ids(cmp("> ALL", id, expr(134, list)).buildSelectionPredicate(rel, gq, null, null), 3, 2));
		// Together with id > 0, id IS TRUE holds for 1 but not for 2.
		assertEquals(List.of(true, false), ids(cond(111, "AND", cmp(">", id, expr(104, 0)), cmp("IS", id, expr(132, "TRUE"))).buildSelectionPredicate(rel, gq, null, null), 1, 2));
	}

	/** Evaluates the predicate on rows holding each id. */
	private static List<Boolean> ids(SelectionPredicate p, int... ids) throws SQLException {
		List<Boolean> r = new ArrayList<Boolean>();
		for (int id : ids)
			r.add(p.evaluate(tuple(id, "a", null, null)));
		return r;
	}

	private final GQFieldRef lid = field("id", Types.INTEGER), lcode = field("code", Types.VARCHAR);
	private final GQFieldRef rid = field("rid", Types.INTEGER), rcode = field("rcode", Types.VARCHAR);
	/**
	 * Both sides hold a null key. The left code "1" and the right codes "1" and "2" let mixed
	 * integer and string comparisons find matches.
	 */
	private final Object[][] left = {{1, "a"}, {2, "b"}, {3, "1"}, {null, "b"}};
	private final Object[][] right = {{1, "b"}, {2, "a"}, {2, "b"}, {null, "1"}, {5, "2"}};

	/** Builds the join predicate of the condition and returns the "left-right" row pairs it accepts. */
	private Set<String> join(LQCondNode c) throws SQLException {
		// The join node's two type-6 children get output relations, so buildJoinPredicate has a
		// left and a right relation to resolve fields against.
		LQJoinNode j = node(new LQJoinNode(), 0, c, expr(6, null), expr(6, null));
		j.getChild(0).setOutputRelation(relation(lid, lcode));
		j.getChild(1).setOutputRelation(relation(rid, rcode));
		JoinPredicate p = c.buildJoinPredicate(null, j, gq, null);
		Set<String> pairs = new TreeSet<String>();
		for (int i = 0; i < left.length; i++)
			for (int k = 0; k < right.length; k++)
				if (p.evaluate(tuple(left[i]), tuple(right[k])))
					pairs.add(i + "-" + k);
		return pairs;
	}

	@Test
	void joinsAcceptExactlyTheMatchingPairs() throws SQLException {
		// id = rid pairs left 1 with right 1, and left 2 with both right rows holding 2; null keys
		// match nothing.
		assertEquals(Set.of("0-0", "1-1", "1-2"), join(cmp("=", lid, expr(100, rid))));
		// With the right field written first, the codes still pair by value: "a" with right 1, the
		// two "b" rows with rights 0 and 2, and "1" with right 3.
		assertEquals(Set.of("0-1", "1-0", "1-2", "2-3", "3-0", "3-2"), join(cmp("=", rcode, expr(100, lcode))));
		// An integer id against a string code: 1 matches "1" (pair 0-3) and 2 matches "2" (pair
		// 1-4).
		assertEquals(Set.of("0-3", "1-4"), join(cmp("=", lid, expr(100, rcode))));
		// Both equalities must hold, and only left 1 and right 2 share both id 2 and code "b".
		assertEquals(Set.of("1-2"), join(cond(111, "AND", cmp("=", lid, expr(100, rid)), cmp("=", lcode, expr(100, rcode)))));
		assertEquals(20, join(cmp("<", lid, expr(100, rid))).size());
	}
}
