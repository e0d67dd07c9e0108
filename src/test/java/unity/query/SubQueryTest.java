/*
 * Evaluates subquery conditions inside selection predicates over two H2 databases extracted at
 * setup: sqshop, with customers and orders, and sqother, with refunds. subquery builds a SELECT of
 * orders.customer_id above a minimum amount, and kept evaluates a condition for customer ids 1 to
 * 3. The GlobalQuery passed to kept collects the local queries the predicate registers. The tests
 * also check that a subquery spanning both databases fails with the optimizer's multiple-databases
 * message, and that an expression over a CASE node reports every field used by its condition and
 * branches.
 */
package unity.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unity.query.RenderTest.cond;
import static unity.query.RenderTest.expr;
import static unity.query.RenderTest.field;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelvelin.sourcebuilder.AnnotatedExtractor;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceTable;
import unity.annotation.SourceTable;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.jdbc.UnityDriver;
import unity.predicates.SelectionPredicate;

class SubQueryTest {
	static GQDatabaseRef shop, other;
	static GQTableRef customers, orders, refunds;
	static GQFieldRef custId;

	@BeforeAll
	static void setUp() throws SQLException {
		// Orders above 100 belong to customer 2 (150) and customer 3 (120); customer 1 has only 50
		// and 80.
		shop = new GQDatabaseRef("sqshop", extract("sqshop", "CREATE TABLE customers(id INT PRIMARY KEY, name VARCHAR(9));"
				+ "CREATE TABLE orders(id INT, customer_id INT, amount INT);"
				+ "INSERT INTO customers VALUES (1, 'ann'), (2, 'bob'), (3, 'cy');"
				+ "INSERT INTO orders VALUES (1, 1, 50), (2, 2, 150), (3, 3, 120), (4, 1, 80)"));
		other = new GQDatabaseRef("sqother", extract("sqother", "CREATE TABLE refunds(customer_id INT)"));
		customers = table(shop, "CUSTOMERS");
		orders = table(shop, "ORDERS");
		refunds = table(other, "REFUNDS");
		custId = (GQFieldRef) field(customers, "ID").getContent();
	}

	static AnnotatedSourceDatabase extract(String name, String sql) throws SQLException {
		String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		// The setup connection closes right away, and DB_CLOSE_DELAY=-1 keeps the in-memory data
		// for the extractor.
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute(sql);
		}
		return new AnnotatedExtractor().extract("org.h2.Driver", url, "sa", "", null, name, null, null, null, null, 0);
	}

	static GQTableRef table(GQDatabaseRef ref, String name) {
		for (SourceTable t : ((AnnotatedSourceDatabase) ref.getDatabase()).getSourceTables().values())
			if (((AnnotatedSourceTable) t).getTableName().contains(name))
				return new GQTableRef((AnnotatedSourceTable) t, null, ref, null);
		return null;
	}

	/** The node of (SELECT customer_id FROM orders WHERE amount > min). */
	static LQExprNode subquery(int min) {
		LQSubQueryNode block = new LQSubQueryNode();
		block.addChild(field(orders, "CUSTOMER_ID"));
		block.addChild(expr(6, orders));
		block.addChild(cond(114, ">", field(orders, "AMOUNT"), expr(104, min)));
		SubQuery sq = new SubQuery();
		sq.setLogicalQueryTree(new LQTree(block));
		// The block's database is registered under the sqshop key.
		sq.getDBRefs().put("sqshop", shop);
		return expr(17, sq);
	}

	static GlobalQuery globalQuery() {
		GlobalQuery gq = new GlobalQuery();
		// Starts with an empty list, so the tests can count the local queries added during
		// evaluation.
		gq.setLocalQueries(new ArrayList<LocalQuery>());
		return gq;
	}

	/** The customer ids 1 to 3 that the condition keeps. */
	static List<Integer> kept(LQCondNode c, GlobalQuery gq) throws SQLException {
		Attribute id = new Attribute("ID", Types.INTEGER, 11);
		// The attribute is linked to custId, the same ref that the condition's left side holds.
		id.setReference(custId);
		SelectionPredicate p = c.buildSelectionPredicate(new Relation(new Attribute[] { id }), gq, null, null);
		List<Integer> kept = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			Tuple t = new Tuple();
			t.setValues(new Object[] { i });
			if (p.evaluate(t))
				kept.add(i);
		}
		return kept;
	}

	@Test
	void inSubqueryKeepsMatchingRowsAndRegistersItsLocalQuery() throws SQLException {
		LQExprNode sub = subquery(100);
		String sql = "SELECT \"ORDERS\".\"CUSTOMER_ID\" FROM \"ORDERS\" WHERE \"ORDERS\".\"AMOUNT\" > 100";
		// The table and columns render unaliased with quoted names, wrapped in parentheses as a
		// subquery.
		assertEquals("(" + sql + ")", sub.generateSQL());
		GlobalQuery gq = globalQuery();
		// Customers 2 and 3 have orders over 100.
		assertEquals(List.of(2, 3), kept(cond(114, "IN", expr(100, custId), sub), gq));
		// Evaluation registers exactly one local query, holding the subquery's SQL without the
		// parentheses.
		assertEquals(1, gq.getLocalQueries().size());
		assertEquals(sql, gq.getLocalQueries().get(0).getSQLQueryString());
	}

	@Test
	void existsIsTrueOnlyWhenTheSubqueryHasRows() throws SQLException {
		// Condition type 135 has no operator: every customer is kept when the subquery returns
		// rows, and none when it returns nothing.
		assertEquals(List.of(1, 2, 3), kept(cond(135, null, subquery(100)), globalQuery()));
		assertEquals(List.of(), kept(cond(135, null, subquery(1000)), globalQuery()));
	}

	@Test
	void subqueryOverTwoDatabasesFails() {
		LQExprNode sub = subquery(100);
		SubQuery sq = (SubQuery) sub.getContent();
		// Adding a refunds column and the sqother ref makes the subquery span both databases.
		sq.getLogicalQueryTree().getRoot().addChild(field(refunds, "CUSTOMER_ID"));
		sq.getDBRefs().put("sqother", other);
		SQLException e = assertThrows(SQLException.class, () -> kept(cond(114, "IN", expr(100, custId), sub), globalQuery()));
		// The message starts with the localized text for that case.
		assertTrue(e.getMessage().startsWith(UnityDriver.i18n.getString("Optimizer.MultipleDatabases")));
	}

	@Test
	void caseNodeGivesItsRequiredFields() {
		LQCaseExpr c = new LQCaseExpr();
		LQExprNode amount = field(orders, "AMOUNT"), id = field(orders, "ID"), cust = field(orders, "CUSTOMER_ID");
		c.addChild(cond(114, ">", amount, expr(104, 100)));
		c.addChild(id);
		c.addChild(cust);
		LQExprNode plus = expr(126, "+");
		plus.addChild(c);
		plus.addChild(expr(104, 1));
		// The CASE node's fields come through the + node: amount from its condition, and id and
		// customer_id from its branches, in any order.
		assertEquals(Set.of(amount.getContent(), id.getContent(), cust.getContent()), Set.copyOf(plus.getRequiredFields()));
	}
}
