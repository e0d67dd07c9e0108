/*
 * Checks ResultSetScan in three ways: over an open JDBC ResultSet, over a LocalQuery whose SQL
 * fails, and over the scan that Optimizer.buildExecTree makes for a one-table block. The rows
 * helper drives any Operator through init, next and close, and collects each tuple as a list.
 * Setup creates one H2 table with two rows and extracts its annotations as database "shop", which
 * the last two tests query through LocalQuery.
 */
package unity.operators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelvelin.sourcebuilder.AnnotatedExtractor;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceTable;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.query.GQDatabaseRef;
import unity.query.GQFieldRef;
import unity.query.GQTableRef;
import unity.query.LQExprNode;
import unity.query.LQNode;
import unity.query.LQSubQueryNode;
import unity.query.LocalQuery;
import unity.query.Optimizer;

class ResultSetScanTest {
	static Connection con;
	static AnnotatedSourceDatabase db;

	@BeforeAll
	static void setUp() throws SQLException {
		String url = "jdbc:h2:mem:rsscan;DB_CLOSE_DELAY=-1";
		con = DriverManager.getConnection(url, "sa", "");
		// H2 runs both semicolon-separated statements in one execute call.
		con.createStatement().execute("CREATE TABLE item(id INT, name VARCHAR(10), price DECIMAL(8,2));"
				+ "INSERT INTO item VALUES (1, 'pen', 1.50), (2, 'ink', 12.25)");
		db = new AnnotatedExtractor().extract("org.h2.Driver", url, "sa", "", null, "shop", null, null, null, null, 0);
	}

	/** Reads all rows of an operator, each as the list of its values. */
	static List<List<Object>> rows(Operator op) throws SQLException {
		List<List<Object>> rows = new ArrayList<>();
		op.init();
		// One Tuple is reused for every next call, so each row's values are read into a fresh list
		// before the next call overwrites them.
		for (Tuple t = new Tuple(); op.next(t);) {
			List<Object> row = new ArrayList<>();
			// The column count is read from the operator's output relation on every row.
			for (int i = 0; i < op.getOutputRelation().getNumAttributes(); i++)
				row.add(t.getObject(i));
			rows.add(row);
		}
		// close runs only after every row has been read; an exception thrown from next skips it.
		op.close();
		return rows;
	}

	@Test
	void scanOfResultSetGivesRowsAndRelation() throws SQLException {
		ResultSetScan scan = new ResultSetScan(con.createStatement().executeQuery("SELECT id, name, price FROM item ORDER BY id"));
		Relation r = scan.getOutputRelation();
		// Column names come back upper-cased, as H2 reports them.
		assertEquals(List.of("ID", "NAME", "PRICE"), List.of(r.getAttribute(0).getName(), r.getAttribute(1).getName(), r.getAttribute(2).getName()));
		assertEquals(List.of(Types.INTEGER, Types.VARCHAR, Types.DECIMAL), List.of(r.getAttribute(0).getType(), r.getAttribute(1).getType(), r.getAttribute(2).getType()));
		// The scale of 2 comes from the DECIMAL(8,2) column.
		assertEquals(2, r.getAttribute(2).getScale());
		// ORDER BY id fixes the row order, and the decimals keep scale 2, so BigDecimal equality
		// holds.
		assertEquals(List.of(List.of(1, "pen", new BigDecimal("1.50")), List.of(2, "ink", new BigDecimal("12.25"))), rows(scan));
	}

	@Test
	void failedLocalQueryEndsInitWithDatabaseMessage() {
		String sql = "SELECT nope FROM item";
		// The expected message is taken from H2 itself by running the same SQL directly.
		String expected = assertThrows(SQLException.class, () -> con.createStatement().executeQuery(sql)).getMessage();
		LocalQuery lq = new LocalQuery(db, sql);
		// The scan is built with a null node.
		ResultSetScan scan = new ResultSetScan(lq, null);
		// The query is executed into the scan before init is called.
		lq.execute(scan);
		// init must end by throwing the database's SQLException; the preemptive 10-second timeout
		// turns a hang into a failure.
		SQLException e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(SQLException.class, scan::init));
		assertEquals(expected, e.getMessage());
	}

	static LQExprNode node(int type, Object content) {
		LQExprNode n = new LQExprNode();
		n.setType(type);
		n.setContent(content);
		return n;
	}

	@Test
	void localQueryNodeScanReturnsItsRows() throws SQLException {
		// item is the only extracted table, so the first entry is item.
		AnnotatedSourceTable table = (AnnotatedSourceTable) db.getSourceTables().values().iterator().next();
		GQDatabaseRef ref = new GQDatabaseRef("shop", db);
		GQTableRef tref = new GQTableRef(table, null, ref, null);
		LQSubQueryNode block = new LQSubQueryNode();
		// NAME is projected as a type-100 node holding a field ref, followed by the table as a
		// type-6 node.
		block.addChild(node(100, new GQFieldRef(tref, "NAME", (AnnotatedSourceField) table.getField("NAME"))));
		block.addChild(node(6, tref));
		block.setDatabase(ref, false);
		ArrayList<LocalQuery> lqs = new ArrayList<>();
		// buildExecTree returns the scan and appends the block's LocalQuery to lqs.
		ResultSetScan scan = (ResultSetScan) Optimizer.buildExecTree(block, lqs, new ArrayList<LQNode>(List.of(block)), null, null);
		assertEquals(1, lqs.size());
		// The local query must be executed into the scan before rows reads from it.
		lqs.get(0).execute(scan);
		// The query has no ORDER BY, so the rows are sorted by their string form before the
		// comparison.
		assertEquals(List.of(List.of("ink"), List.of("pen")), rows(scan).stream().sorted((a, b) -> a.toString().compareTo(b.toString())).toList());
	}
}
