/*
 * Checks how a GlobalQuery or GlobalUpdate handles its parameters, how it describes the databases
 * it uses, and what it does with subqueries on other databases. param registers each ? with the
 * command, so setParameter can reach it by position and change what the parameter's node renders.
 * The update helper wraps each subquery in its own GlobalQuery and registers it with the update.
 * substituteResults can then replace the subqueries on other databases with their result text.
 */
package unity.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unity.query.RenderTest.cond;
import static unity.query.RenderTest.expr;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceTable;
import unity.generic.jdbc.Parameter;

/** Parameters, database info and subquery results of global queries and updates. */
class GlobalCommandTest {
	static LQExprNode column(String name) {
		// A column with no table, so it renders unqualified.
		return expr(100, new GQFieldRef(null, name, null));
	}

	/** A {@code ?} of the command, as the parser makes it: a parameter whose field ref points at its node. */
	static LQExprNode param(GlobalCommand gc, Object value, int type) {
		GQFieldRef f = new GQFieldRef(null, "?", null);
		Parameter p = new Parameter(f);
		// The ref points back to its Parameter, and the Parameter holds the ref.
		f.setReference(p);
		// Registration order gives the 1-based position that setParameter uses: the first param is
		// 1, the next is 2.
		gc.addParameter(p);
		return LQExprNode.buildParamExprNode(value, type, f);
	}

	static AnnotatedSourceDatabase db(String name) {
		// The URL is jdbc:h2:mem: plus the name, which getDatabaseInfo prints.
		return new AnnotatedSourceDatabase(name, name, "H2", "2", "jdbc:h2:mem:" + name, "org.h2.Driver", '"');
	}

	static SubQuery subquery(AnnotatedSourceDatabase db, LQNode root) {
		SubQuery sq = new SubQuery();
		// The database ref is keyed by the database name.
		sq.getDBRefs().put(db.getDatabaseName(), new GQDatabaseRef(db.getDatabaseName(), db));
		sq.setLogicalQueryTree(new LQTree(root));
		return sq;
	}

	@Test
	void boundParametersShowInTheRenderedSQL() throws SQLException {
		GlobalQuery gq = new GlobalQuery();
		LQExprNode amount = param(gq, null, Types.OTHER);
		LQCondNode c = cond(114, ">", column("amount"), amount);
		LQCondNode name = cond(114, "=", column("name"), param(gq, "O'Brien", Types.VARCHAR));
		LQExprNode day = param(gq, new java.util.Date(java.sql.Timestamp.valueOf("2024-01-31 10:00:00").getTime()), Types.TIMESTAMP);
		// Before any value is set, a null parameter renders as NULL.
		assertEquals("amount > NULL", c.generateSQL());
		// The embedded apostrophe is doubled inside the literal.
		assertEquals("name = 'O''Brien'", name.generateSQL());
		// A java.util.Date parameter typed TIMESTAMP renders as a timestamp literal with a
		// fractional .0.
		assertEquals("'2024-01-31 10:00:00.0'", day.generateSQL());

		// Position 1 is the amount parameter, the first one registered.
		gq.setParameter(1, Types.INTEGER, "150");
		assertEquals("amount > 150", c.generateSQL());
		gq.setParameter(1, Types.BIGINT, "150");
		// The type passed to setParameter decides the Java value: BIGINT gives a Long, DOUBLE a
		// Double, and DECIMAL a BigDecimal that keeps scale 2.
		assertEquals(150L, amount.getContent());
		gq.setParameter(1, Types.DOUBLE, "1.5");
		assertEquals(1.5, amount.getContent());
		gq.setParameter(1, Types.DECIMAL, "1.50");
		assertEquals(new BigDecimal("1.50"), amount.getContent());

		GlobalUpdate gu = new GlobalUpdate();
		LQCondNode set = cond(114, "=", column("name"), param(gu, null, Types.VARCHAR));
		gu.setParameter(1, Types.INTEGER, "7");
		// The later call replaces the earlier value, and the DECIMAL value renders as a number
		// even against the name column.
		gu.setParameter(1, Types.DECIMAL, "2.50");
		assertEquals("name = 2.50", set.generateSQL());
		// A null value renders as NULL again.
		gu.setParameter(1, Types.VARCHAR, null);
		assertEquals("name = NULL", set.generateSQL());
	}

	@Test
	void databaseInfoDescribesTheSources() {
		GlobalQuery gq = new GlobalQuery();
		// With no local queries set, the info is the literal UNKNOWN.
		assertEquals("UNKNOWN", gq.getDatabaseInfo());
		gq.setLocalQueries(new ArrayList<LocalQuery>(List.of(new LocalQuery(db("a"), "SELECT 1"), new LocalQuery(db("b"), "SELECT 2"))));
		// Each local query becomes a JSON-like object of database name, URL and SQL, and the
		// objects are joined with " , " inside brackets.
		assertEquals("[{\"database\" : \"a\", \"url\" : \"jdbc:h2:mem:a\", \"sql\" : \"SELECT 1\"} , "
				+ "{\"database\" : \"b\", \"url\" : \"jdbc:h2:mem:b\", \"sql\" : \"SELECT 2\"}]", gq.getDatabaseInfo());

		GlobalUpdate gu = new GlobalUpdate();
		// An update with no database set also reports UNKNOWN.
		assertEquals("UNKNOWN", gu.getDatabaseInfo());
		gu.setDatabase(db("a"));
		gu.setPlan(subquery(db("a"), delete(cond(114, "=", column("id"), LQExprNode.buildIntExprNode(3)))));
		// The format is the name, then the URL in parentheses, then the rendered statement; the
		// table ref has no alias and no database ref, and it renders as "T".
		assertEquals("a (jdbc:h2:mem:a) SQL: DELETE FROM \"T\" WHERE id = 3", gu.getDatabaseInfo());
	}

	static LQDeleteNode delete(LQCondNode where) {
		LQDeleteNode d = new LQDeleteNode();
		d.setContent(new GQTableRef(new AnnotatedSourceTable(null, null, "T", null, null, null), null, null, null));
		d.setCondition(where);
		return d;
	}

	/** An update on target whose condition holds subqueries, registered as the update's global subqueries. */
	static GlobalUpdate update(AnnotatedSourceDatabase target, LQCondNode where, SubQuery... subs) {
		GlobalUpdate gu = new GlobalUpdate();
		// checkGlobalQuery runs last, after every subquery is registered, and hasGlobalSubQuery is
		// read from the returned update.
		gu.setDatabase(target);
		gu.setPlan(subquery(target, delete(where)));
		for (SubQuery sq : subs) {
			GlobalQuery gq = new GlobalQuery();
			gq.addSubQuery(sq);
			// Each subquery gets its own GlobalQuery, linked in both directions.
			sq.setGlobalQuery(gq);
			gu.addSubQuery(gq);
		}
		gu.checkGlobalQuery();
		return gu;
	}

	static SubQuery select(AnnotatedSourceDatabase db) {
		LQSubQueryNode q = new LQSubQueryNode();
		q.addChild(column("x"));
		q.addChild(expr(6, new GQTableRef(new AnnotatedSourceTable(null, null, "S", null, null, null), null, null, null)));
		return subquery(db, q);
	}

	@Test
	void subqueriesOfOtherDatabasesAreReplacedByTheirResults() throws SQLException {
		AnnotatedSourceDatabase target = db("t"), other = db("o");
		SubQuery remote = select(other), local = select(target);
		// Only remote is registered, while local runs on the target database; the AND holds one
		// EXISTS for each database.
		GlobalUpdate gu = update(target, cond(111, "AND", cond(135, "EXISTS", expr(17, remote)), cond(135, "EXISTS", expr(17, local))), remote);
		assertTrue(gu.hasGlobalSubQuery());
		// The result text "[[1]]" for the one registered subquery turns its EXISTS into true,
		// while the local EXISTS stays as SQL.
		gu.substituteResults(new String[] {"[[1]]"});
		assertEquals("DELETE FROM \"T\" WHERE  true AND EXISTS (SELECT x FROM \"S\")", gu.generateSQL());

		remote = select(other);
		gu = update(target, cond(114, "=", column("id"), expr(17, remote)), remote);
		// A scalar result "7" replaces the subquery inside a comparison.
		gu.substituteResults(new String[] {"7"});
		assertEquals("DELETE FROM \"T\" WHERE id = 7", gu.generateSQL());
		gu = update(target, cond(135, "EXISTS", expr(17, remote)), remote);
		// An empty result "[]" turns EXISTS into false.
		gu.substituteResults(new String[] {"[]"});
		assertEquals("DELETE FROM \"T\" WHERE  false", gu.generateSQL());

		// A registered subquery on the target database alone does not count as global; adding one
		// on another database does.
		assertFalse(update(target, cond(135, "EXISTS", expr(17, local)), local).hasGlobalSubQuery());
		assertTrue(update(target, cond(135, "EXISTS", expr(17, local)), local, select(other)).hasGlobalSubQuery());
	}

	@Test
	void textAndDateParametersSetOnAQueryRenderSQLThatRunsOnH2() throws SQLException {
		GlobalQuery gq = new GlobalQuery();
		LQCondNode c = cond(111, "AND", cond(114, "=", column("name"), param(gq, null, Types.VARCHAR)), cond(114, "<", column("born"), param(gq, null, Types.DATE)));
		// The parameter values are set directly, as a String and a java.sql.Date, at positions 1
		// and 2.
		gq.setParameter(1, Types.VARCHAR, "O'Brien");
		gq.setParameter(2, Types.DATE, java.sql.Date.valueOf("2005-01-01"));
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:params"); Statement s = con.createStatement()) {
			s.execute("CREATE TABLE people(id INT, name VARCHAR(20), born DATE);"
					+ "INSERT INTO people VALUES (1, 'O''Brien', DATE '2001-05-01'), (2, 'Ann', DATE '1999-01-01'), (3, 'O''Brien', DATE '2010-01-01')");
			// The rendered condition is spliced into real SQL, so its escaping and date rendering
			// must be valid for H2; only row 1 has the name and a birth date before the bound.
			ResultSet rs = s.executeQuery("SELECT id FROM people WHERE " + c.generateSQL());
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertFalse(rs.next());
		}
	}
}
