/*
 * Builds two H2 tables in memory, extracts their annotations once, and checks where LQ nodes end
 * up after setDatabase. A node stays on the source database when its dialect handles the operation
 * and otherwise moves to the LOCAL ref. The source helper makes a database ref for a bare product
 * name, and placed reports the node's database after placement. Further tests check condition
 * selectivity against the seeded value spread, and the row, IO and cost figures of a table node,
 * of a ResultSetScan over it, and of the scan the Optimizer builds for a filtered block.
 */
package unity.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static unity.query.RenderTest.cmp;
import static unity.query.RenderTest.field;
import static unity.query.RenderTest.node;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelvelin.sourcebuilder.AnnotatedExtractor;
import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceTable;
import unity.operators.ResultSetScan;
import unity.query.GQDatabaseRef;
import unity.query.GQFieldRef;
import unity.query.GQTableRef;
import unity.query.LQCondNode;
import unity.query.LQExprNode;
import unity.query.LQNode;
import unity.query.LQSubQueryNode;
import unity.query.LocalQuery;
import unity.query.Optimizer;

/**
 * Placement of conditions and expressions at databases by their dialects, and selectivity and cost
 * estimates, over tables extracted from H2.
 */
class PlacementTest {
	/**
	 * The local ref that nodes fall back to when their source database cannot run them.
	 */
	private static final GQDatabaseRef LOCAL = GQDatabaseRef.PELVELIN_DBREF;
	private static AnnotatedSourceDatabase h2db;
	private static GQDatabaseRef h2;
	private static AnnotatedSourceTable emp, dept;

	@BeforeAll
	static void extract() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
		// so the extractor and the scans below still see the tables.
		String url = "jdbc:h2:mem:placement;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE emp(id INT PRIMARY KEY, dept INT, name VARCHAR(20))");
			s.execute("CREATE TABLE dept(id INT PRIMARY KEY, budget INT)");
			// MOD(X, 50) over 1 to 200 gives dept 50 distinct values, 0 to 49, with four rows
			// each; the selectivity test depends on that spread.
			s.execute("INSERT INTO emp SELECT X, MOD(X, 50), 'n' || X FROM SYSTEM_RANGE(1, 200)");
			s.execute("INSERT INTO dept SELECT X, X FROM SYSTEM_RANGE(1, 10)");
		}
		h2db = new AnnotatedExtractor().extract("org.h2.Driver", url, "", "", null, "h2", null, "", "", null, 2);
		h2 = new GQDatabaseRef("h2", h2db);
		for (Object t : h2db.getSourceTables().values()) {
			AnnotatedSourceTable ast = (AnnotatedSourceTable) t;
			// Extracted table names carry their quotes, so the match includes them; any other
			// table is taken as dept, which holds because only two tables are created.
			if (ast.getTableName().equalsIgnoreCase("\"EMP\""))
				emp = ast;
			else
				dept = ast;
		}
	}

	/** A database ref whose source reports the product name, with the id its dialect gives. */
	private static GQDatabaseRef source(String product) {
		AnnotatedSourceDatabase db = new AnnotatedSourceDatabase(product, product, product, "1", null, null, '"');
		Database d = DatabaseMapping.getDatabase(db);
		// When the mapping finds no database for the product, the id falls back to 1000; otherwise
		// the id the mapping reports is copied onto the source.
		db.setDatabaseId(d == null ? 1000 : d.getDatabaseId());
		return new GQDatabaseRef(product, db);
	}

	private static GQDatabaseRef placed(LQNode n, GQDatabaseRef db, boolean localExecution) {
		// setDatabase may put the node somewhere else, so the ref to check is read back rather
		// than assumed.
		n.setDatabase(db, localExecution);
		return n.getDatabase();
	}

	@Test
	void comparisonsStayUnlessTheDialectLacksTheJoin() {
		GQTableRef e = new GQTableRef(emp, "e", h2, null), d = new GQTableRef(dept, "d", h2, null);
		// On H2, both a constant comparison and a comparison between two table fields stay at the
		// source.
		assertSame(h2, placed(cmp(field(e, "DEPT"), "=", LQExprNode.buildIntExprNode(5)), h2, false));
		assertSame(h2, placed(cmp(field(e, "DEPT"), "<", field(d, "BUDGET")), h2, false));

		GQDatabaseRef other = source("OtherSQL");
		GQTableRef oe = new GQTableRef(emp, "e", other, null), od = new GQTableRef(dept, "d", other, null);
		// For a product the mapping does not know, the comparison of two table fields is placed at
		// LOCAL.
		assertSame(LOCAL, placed(cmp(field(oe, "DEPT"), "<", field(od, "BUDGET")), other, false));
	}

	@Test
	void xorMovesFromPostgreSQLOnly() {
		for (String product : new String[] {"PostgreSQL", "MySQL"}) {
			GQDatabaseRef db = source(product);
			GQTableRef e = new GQTableRef(emp, null, db, null);
			LQCondNode xor = node(new LQCondNode(), 118, "XOR", cmp(field(e, "DEPT"), "=", LQExprNode.buildIntExprNode(1)),
					cmp(field(e, "ID"), "=", LQExprNode.buildIntExprNode(2)));
			// MySQL keeps the XOR and PostgreSQL sends it to LOCAL; the product name serves as the
			// failure message.
			assertSame(product.equals("MySQL") ? db : LOCAL, placed(xor, db, false), product);
		}
	}

	@Test
	void functionsStayWhereSupportedAndMoveForLocalExecution() {
		GQTableRef e = new GQTableRef(emp, null, h2, null);
		assertSame(h2, placed(node(new LQExprNode(), 102, "UPPER", field(e, "NAME")), h2, false));
		// With localExecution true, the same function that H2 supports still moves to LOCAL.
		assertSame(LOCAL, placed(node(new LQExprNode(), 102, "UPPER", field(e, "NAME")), h2, true));
		GQDatabaseRef pg = source("PostgreSQL");
		GQTableRef pe = new GQTableRef(emp, null, pg, null);
		// DAYOFMONTH is not kept on a PostgreSQL source.
		assertSame(LOCAL, placed(node(new LQExprNode(), 102, "DAYOFMONTH", field(pe, "ID")), pg, false));
	}

	@Test
	void selectivityFollowsDistinctValues() {
		GQTableRef e = new GQTableRef(emp, null, h2, null);
		// 0.02 is 1/50 for an equality over the 50 distinct dept values; 0.2 matches the 10 of
		// those values, 0 to 9, that lie below 10.
		assertEquals(0.02, cmp(field(e, "DEPT"), "=", LQExprNode.buildIntExprNode(5)).getSelectivity(), 1e-9);
		assertEquals(0.2, cmp(field(e, "DEPT"), "<", LQExprNode.buildIntExprNode(10)).getSelectivity(), 1e-9);
	}

	@Test
	void tableAndScanCostsFollowRowCountAndTupleSize() {
		GQTableRef e = new GQTableRef(emp, null, h2, null);
		// Both field refs are built and discarded; the expected IO of 200 * 24 below fits just ID
		// and NAME, which the last test writes as 4 + 20.
		new GQFieldRef(e, "ID", (AnnotatedSourceField) emp.getField("ID"));
		new GQFieldRef(e, "NAME", (AnnotatedSourceField) emp.getField("NAME"));
		LQExprNode table = node(new LQExprNode(), 6, e);
		table.computeCost();
		// The row count is the 200 inserted rows.
		assertEquals(200, table.getRows());
		assertEquals(200 * 28 * 0.4, table.getCost(), 1e-9);

		// The scan gets the SQL the table node renders plus the node itself, and its IO and cost
		// are checked against the figures below.
		ResultSetScan scan = new ResultSetScan(new LocalQuery(h2db, table.generateSQL()), table);
		assertEquals(200 * 24, scan.getIO(), 1e-9);
		assertEquals(200 * 28 * 0.04 + 3000 + 200 * 24 * 0.4, scan.getCost(), 1e-9);
	}

	@Test
	void theOptimizersScanTakesThePlacedBlocksCosts() throws Exception {
		GQTableRef e = new GQTableRef(emp, null, h2, null);
		LQSubQueryNode block = node(new LQSubQueryNode(), 0, null, field(e, "ID"), field(e, "NAME"), node(new LQExprNode(), 6, e),
				cmp(field(e, "DEPT"), "<", LQExprNode.buildIntExprNode(10)));
		block.setDatabase(h2, false);
		ResultSetScan scan = (ResultSetScan) Optimizer.buildExecTree(block, new ArrayList<LocalQuery>(), new ArrayList<LQNode>(List.of(block)), null, null);
		assertEquals(40 * (4 + 20), scan.getIO(), 1e-9);
		// The WHERE keeps 200 * 0.2 = 40 rows, so IO is 40 rows of 24. The cost adds three terms:
		// the table cost from the previous test plus 1000, divided by 10; a fixed 3000; and 40 *
		// 24 * 0.4.
		assertEquals((200 * 28 * 0.4 + 1000) / 10 + 3000 + 40 * 24 * 0.4, scan.getCost(), 1e-9);
	}
}
