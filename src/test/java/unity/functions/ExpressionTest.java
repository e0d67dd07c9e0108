/*
 * Builds expression trees from LQExprNode instances and evaluates them on one fixed tuple. Each
 * check compares both the value and the reported SQL return type. The relation's attributes carry
 * the same GQFieldRef objects that id() puts into nodes, so field nodes resolve to tuple columns.
 * The cases cover arithmetic, string functions, date arithmetic, error messages, a quoted
 * parameter, and a scalar subquery run against an H2 table.
 */
package unity.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.pelvelin.sourcebuilder.AnnotatedExtractor;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceTable;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.generic.jdbc.Parameter;
import unity.jdbc.UnityDriver;
import unity.operators.Operator;
import unity.predicates.SelectionPredicate;
import unity.query.GQDatabaseRef;
import unity.query.GQFieldRef;
import unity.query.GQTableRef;
import unity.query.GlobalQuery;
import unity.query.LQCondNode;
import unity.query.LQExprNode;
import unity.query.LQSubQueryNode;
import unity.query.LQTree;
import unity.query.LocalQuery;
import unity.query.RenderTest;
import unity.query.SubQuery;

/**
 * Expressions built by LQExprNode.buildExpression and evaluated on a tuple.
 */
class ExpressionTest {
	/**
	 * NAMES and TYPES are parallel arrays, and the tuple's values follow the same order.
	 */
	private static final String[] NAMES = {"price", "qty", "first", "last", "name", "pad", "code"};
	private static final int[] TYPES = {Types.DECIMAL, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR};
	private final GQFieldRef[] refs = new GQFieldRef[NAMES.length];
	private final Relation rel;
	private final Tuple tuple = new Tuple();

	ExpressionTest() {
		Attribute[] attrs = new Attribute[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			refs[i] = new GQFieldRef(null, NAMES[i], null);
			attrs[i] = new Attribute(NAMES[i], TYPES[i], 10);
			// The attribute holds the same reference object that id() puts in a node, which is how
			// a field node finds its column.
			attrs[i].setReference(refs[i]);
		}
		rel = new Relation(attrs);
		tuple.setValues(new Object[] {new BigDecimal("2.50"), 4, "Ada", "Lovelace", "Lovelace", "  pad  ", "42"});
		tuple.setRelation(rel);
	}

	private static LQExprNode node(int type, Object content, LQExprNode... children) {
		LQExprNode n = new LQExprNode();
		n.setType(type);
		n.setContent(content);
		for (LQExprNode c : children)
			n.addChild(c);
		return n;
	}

	/**
	 * Returns a node for the matching prepared reference. An unknown name gets a fresh reference
	 * that no attribute holds, which the missing-attribute error case relies on.
	 */
	private LQExprNode id(String name) {
		for (GQFieldRef r : refs)
			if (r.toString().equals(name))
				return node(100, r);
		return node(100, new GQFieldRef(null, name, null));
	}

	private static LQExprNode fn(String name, LQExprNode... args) {
		return node(102, name, args);
	}

	private Expression build(LQExprNode n) throws SQLException {
		return n.buildExpression(rel, new Attribute(), new GlobalQuery(), null, null);
	}

	private void check(Object value, int type, LQExprNode n) throws SQLException {
		Expression e = build(n);
		assertEquals(value, e.evaluate(tuple));
		assertEquals(type, e.getReturnType());
	}

	private static String msg(String key) {
		return UnityDriver.i18n.getString(key);
	}

	@Test
	void mathAndConcatenation() throws SQLException {
		// price times qty is 2.50 × 4 = 10.00, and adding 1 gives 11.00. The result stays DECIMAL
		// with a scale of two.
		check(new BigDecimal("11.00"), Types.DECIMAL, node(126, "+", node(126, "*", id("price"), id("qty")), node(104, 1)));
		check("Ada Lovelace", Types.VARCHAR, fn("CONCAT", id("first"), node(101, "' '"), id("last")));
		// 5 & 3 is binary 101 & 011 = 001, which is 1.
		check(1, Types.INTEGER, node(126, "&", node(104, 5), node(104, 3)));
		// Both operands are integers, so 4 / 3 truncates to 1 and stays INTEGER. Against 3.2 in
		// the next line, the result is the DOUBLE 1.25.
		check(1, Types.INTEGER, node(126, "/", id("qty"), node(104, 3)));
		check(1.25, Types.DOUBLE, node(126, "/", id("qty"), node(105, 3.2)));
	}

	@Test
	void functions() throws SQLException {
		check("LOVELACE", Types.VARCHAR, fn("UPPER", id("name")));
		// The start position is 1-based, so taking 3 characters from position 2 of Lovelace gives
		// "ove".
		check("ove", Types.VARCHAR, fn("SUBSTRING", id("name"), node(104, 2), node(104, 3)));
		check("pad", Types.VARCHAR, fn("TRIM", id("pad")));
		// LEADING trims only the front, so the two trailing blanks stay.
		check("pad  ", Types.VARCHAR, fn("TRIM", id("pad"), node(127, "LEADING")));
		check(42, Types.INTEGER, fn("CAST", id("code"), node(127, "INT")));
		// The surrounding single quotes of the literal are not counted, so Babbage has length 7.
		check(7, Types.INTEGER, fn("LENGTH", node(101, "'Babbage'")));
	}

	@Test
	void dateIntervals() throws SQLException {
		// no node type builds an Interval, so a node stands in for INTERVAL 1 MONTH
		LQExprNode month = new LQExprNode() {
			public Expression buildExpression(Relation r, Attribute a, GlobalQuery gq, SubQuery sq, Operator op) {
				return new Interval(new ConstantValue(1), "MONTH");
			}
		};
		// Adding one month to the 31st of a month lands on the last day of the shorter next month,
		// the 29th here, instead of overflowing.
		check(Date.valueOf("2024-02-29"), Types.DATE, node(126, "+", node(140, "'2024-01-31'"), month));
		// Subtracting two dates gives the number of days between them as an INTEGER, while
		// subtracting an integer from a date in the next line gives a DATE that many days earlier.
		check(30, Types.INTEGER, node(126, "-", node(140, "'2024-03-01'"), node(140, "'2024-01-31'")));
		check(Date.valueOf("2024-01-21"), Types.DATE, node(126, "-", node(140, "'2024-01-31'"), node(104, 10)));
	}

	@Test
	void errors() {
		LQExprNode unknown = fn("FOO", id("name"));
		assertEquals(msg("LQExprNode.UndefinedFunction") + "FOO", assertThrows(SQLException.class, () -> build(unknown)).getMessage());
		LQExprNode upper = fn("UPPER", id("name"), id("first"));
		// The message is built from the node's own text, then the received count (2 arguments) and
		// the expected count (1).
		assertEquals(msg("LQExprNode.WrongNumParameters") + upper + ' ' + msg("LQExprNode.Received") + 2 + ' ' + msg("LQExprNode.Expected") + 1,
				assertThrows(SQLException.class, () -> build(upper)).getMessage());
		LQExprNode sum = node(125, "SUM", id("name"));
		assertEquals(msg("LQExprNode.NoAggregateOnNonNumericType"), assertThrows(SQLException.class, () -> build(sum)).getMessage());
		LQExprNode salary = id("salary");
		assertEquals(msg("LQExprNode.NoFindAttributeError") + "salary", assertThrows(SQLException.class, () -> build(salary)).getMessage());
	}

	@Test
	void quotedParametersAndScalarSubqueries() throws SQLException {
		GQFieldRef q = new GQFieldRef(null, "?", null);
		q.setReference(new Parameter(q));
		// The parameter value contains a single quote, so the predicate must compare against the
		// raw value O'Brien. It matches a tuple whose name column holds exactly that, and not the
		// fixed tuple holding Lovelace.
		LQCondNode eq = RenderTest.cmp(id("name"), "=", LQExprNode.buildParamExprNode("O'Brien", Types.VARCHAR, q));
		SelectionPredicate p = eq.buildSelectionPredicate(rel, new GlobalQuery(), null, null);
		Tuple obrien = new Tuple();
		obrien.setValues(new Object[] {null, null, null, null, "O'Brien", null, null});
		assertTrue(p.evaluate(obrien));
		assertFalse(p.evaluate(tuple));

		String url = "jdbc:h2:mem:scalar;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url)) {
			// A single execute call creates the stock table and inserts two rows.
			c.createStatement().execute("CREATE TABLE stock(id INT, qty INT); INSERT INTO stock VALUES (1, 3), (2, 5)");
		}
		AnnotatedSourceDatabase db = new AnnotatedExtractor().extract("org.h2.Driver", url, "", "", null, "scalar", null, null, null, null, 0);
		GQDatabaseRef ref = new GQDatabaseRef("scalar", db);
		// The extracted database holds only the stock table, so the first table found is that one.
		GQTableRef stock = new GQTableRef((AnnotatedSourceTable) db.getSourceTables().values().iterator().next(), null, ref, null);
		SubQuery sq = new SubQuery();
		sq.getDBRefs().put("scalar", ref);
		sq.setLogicalQueryTree(new LQTree(RenderTest.node(new LQSubQueryNode(), 0, null, RenderTest.field(stock, "QTY"), node(6, stock),
				RenderTest.cmp(RenderTest.field(stock, "ID"), "=", node(104, 1)))));
		GlobalQuery gq = new GlobalQuery();
		gq.setLocalQueries(new ArrayList<LocalQuery>());
		// The subquery selects QTY where ID = 1, which is 3, and adding qty 4 from the tuple gives
		// 7, returned as the double 7.0.
		assertEquals(7.0, node(126, "+", id("qty"), node(17, sq)).buildExpression(rel, new Attribute(), gq, null, null).evaluate(tuple));
	}
}
