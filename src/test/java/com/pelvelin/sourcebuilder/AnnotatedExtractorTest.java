/*
 * Tests the schema extractor against an in-memory H2 database with two tables linked by a foreign
 * key. The extracted model is checked for table and field counts, row and distinct-value
 * statistics, primary and foreign keys, and paired joins. The XML export must parse and hold the
 * expected elements. Two further tests cover an unknown driver class and a table exclude pattern,
 * first through a URL and then through a connection pool.
 */
package com.pelvelin.sourcebuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.jdbcx.JdbcConnectionPool;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceForeignKey;
import unity.annotation.AnnotatedSourceJoin;
import unity.annotation.AnnotatedSourceTable;
import unity.annotation.SourceField;
import unity.annotation.SourceTable;
import unity.jdbc.UnityDriver;

/** Extraction of an H2 schema (tables, keys, joins, statistics) and its XML export. */
class AnnotatedExtractorTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes, so
	 * the tables created in createDatabase are still there when each test connects again.
	 */
	private static final String URL = "jdbc:h2:mem:annotext;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void createDatabase() throws SQLException {
		try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
			// The quoted column name contains a space and an ampersand, which tests both
			// delimited-name handling and XML escaping (it shows up as &amp; in the export).
			s.execute("CREATE TABLE DEPT(ID INT PRIMARY KEY, \"Dept & Name\" VARCHAR(20))");
			// EMP has a two-column primary key (ID, NAME) and one named foreign key to DEPT. This
			// gives the extractor a composite key and a join to find.
			s.execute("CREATE TABLE EMP(ID INT, NAME VARCHAR(20), DEPT_ID INT, PRIMARY KEY(ID, NAME),"
					+ " CONSTRAINT FK_EMP_DEPT FOREIGN KEY(DEPT_ID) REFERENCES DEPT(ID))");
			insert(c, "INSERT INTO DEPT VALUES (?, ?)", 1, "Sales", 2, "R&D");
			// The EMP rows are chosen so that ID has 3 distinct values, NAME has 2 (Ann, Ann, Bob)
			// and DEPT_ID has 2 (1, 1, 2), which the distinct-value assertions below rely on.
			insert(c, "INSERT INTO EMP VALUES (?, ?, ?)", 1, "Ann", 1, 2, "Ann", 1, 3, "Bob", 2);
		}
	}

	/**
	 * Takes the values of several rows in one flat list. The row width n is the statement's
	 * parameter count, and each value is bound at position i % n + 1. The row runs when its last
	 * parameter is set: with n = 3 and nine values, rows run at i = 2, 5 and 8. Trailing values
	 * that do not fill a whole row are never executed.
	 */
	private static void insert(Connection c, String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			int n = ps.getParameterMetaData().getParameterCount();
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i % n + 1, values[i]);
				if (i % n == n - 1)
					ps.executeUpdate();
			}
		}
	}

	/**
	 * Extracted table names keep their double quotes, so the lookup compares against the quoted
	 * form. Returns null when no table matches.
	 */
	private static AnnotatedSourceTable table(AnnotatedSourceDatabase db, String name) {
		for (SourceTable t : db.getSourceTables().values())
			if (((AnnotatedSourceTable) t).getTableName().equals('"' + name + '"'))
				return (AnnotatedSourceTable) t;
		return null;
	}

	private static int distinct(AnnotatedSourceTable t, String column) {
		return ((AnnotatedSourceField) t.getField(column)).getNumDistinctValues();
	}

	private static void has(String xml, String regex) {
		assertTrue(Pattern.compile(regex).matcher(xml).find(), regex + " in\n" + xml);
	}

	@Test
	void extractsTablesKeysJoinsAndStatisticsAndExportsXml() throws Exception {
		AnnotatedExtractor ae = new AnnotatedExtractor();
		// The run passes 2 as the final argument. The exclude-pattern test, which passes 0, sees a
		// zero row count instead.
		AnnotatedSourceDatabase db = ae.extract("org.h2.Driver", URL, null, null, null, "hr", null, null, null, null, 2);
		assertEquals(2, db.getSourceTables().size());
		assertEquals(2, ae.getStatus().getProcessedTables());
		AnnotatedSourceTable dept = table(db, "DEPT"), emp = table(db, "EMP");
		assertEquals(2, dept.getSourceFields().size());
		assertEquals(3, emp.getSourceFields().size());
		assertEquals(2, dept.getNumTuples());
		assertEquals(3, emp.getNumTuples());
		assertEquals(2, distinct(dept, "\"Dept & Name\""));
		assertEquals(3, distinct(emp, "ID"));
		// The lowercase name still finds the NAME column.
		assertEquals(2, distinct(emp, "name"));
		assertEquals(2, distinct(emp, "DEPT_ID"));

		SourceField id = emp.getField("ID"), deptId = emp.getField("DEPT_ID");
		assertEquals(List.of(id, emp.getField("NAME")), emp.getPrimaryKey().getFields());
		// {ID} lies inside the key (ID, NAME), but {ID, DEPT_ID} does not, because DEPT_ID is not
		// a key column.
		assertTrue(id.getParentTable().isSubsetOfPrimaryKey(new ArrayList<SourceField>(List.of(id))));
		assertFalse(emp.isSubsetOfPrimaryKey(new ArrayList<SourceField>(List.of(id, deptId))));
		assertEquals(List.of(dept.getField("ID")), dept.getPrimaryKey().getFields());

		assertEquals(1, emp.getForeignKeys().size());
		AnnotatedSourceForeignKey fk = (AnnotatedSourceForeignKey) emp.getForeignKeys().get(0);
		assertSame(dept, fk.getToSourceTable());
		assertEquals(List.of(deptId), fk.getFields());
		assertEquals(1, emp.getJoins().size());
		assertEquals(1, dept.getJoins().size());
		// The foreign key produces one join on each side. The EMP join goes from the foreign key
		// to DEPT's primary key, the DEPT join goes back to the foreign key, and each names the
		// other as its reverse.
		AnnotatedSourceJoin join = emp.getJoins().get(0), reverse = dept.getJoins().get(0);
		assertSame(fk, join.getFrom());
		assertSame(dept.getPrimaryKey(), join.getTo());
		assertSame(reverse, join.getReverseJoin());
		assertSame(join, reverse.getReverseJoin());
		assertSame(fk, reverse.getTo());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ae.exportXML(out);
		// Parsing first proves the export is well-formed XML, so the regex checks below only look
		// at content.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		String xml = out.toString(StandardCharsets.UTF_8);
		// Each [^>]* lets other attributes sit between the ones checked, so attribute order and
		// extra attributes do not break the match.
		has(xml, "<database name=\"hr\"[^>]* product=\"H2\"[^>]* url=\"jdbc:h2:mem:annotext;DB_CLOSE_DELAY=-1\"[^>]* id=\"1100\"");
		has(xml, "<table name=\"DEPT\"[^>]* rows=\"2\"");
		has(xml, "<table name=\"EMP\"[^>]* rows=\"3\"");
		has(xml, "<field name=\"Dept &amp; Name\"[^>]* size=\"20\" [^>]*nullable=\"true\" distinct=\"2\"/>");
		has(xml, "<field name=\"ID\" [^>]*nullable=\"false\" distinct=\"3\"/>");
		has(xml, "<primaryKey name=\"[^\"]+\">\\s*<field name=\"ID\"/>\\s*<field name=\"NAME\"/>\\s*</primaryKey>");
		has(xml, "<foreignKey name=\"FK_EMP_DEPT\" toTable=\"DEPT\"[^>]*>\\s*<field name=\"DEPT_ID\" references=\"ID\"/>");
		// Join names are the two quoted table names joined by an arrow. In the XML they appear
		// with the quotes escaped as &quot; and the arrow as &gt;.
		has(xml, "<join name=\"&quot;EMP&quot;-&gt;&quot;DEPT&quot;\" type=\"3\"/>");
		has(xml, "<join name=\"&quot;DEPT&quot;-&gt;&quot;EMP&quot;\" type=\"2\"/>");
	}

	@Test
	void unknownDriverClassGivesItsMessage() {
		// The message must start with the localized prefix, then the driver class name, then a
		// second localized string. Whatever follows is not checked.
		SQLException e = assertThrows(SQLException.class,
				() -> new AnnotatedExtractor().extract("no.such.Driver", URL, null, null, null, "hr", null, null, null, null, 0));
		assertTrue(e.getMessage().startsWith(UnityDriver.i18n.getString("AnnotatedExtractor.unableFindDriver") + "no.such.Driver"
				+ UnityDriver.i18n.getString("Exception")), e.getMessage());
	}

	@Test
	void excludePatternLeavesTableOut() throws SQLException {
		// The pattern E.* matches EMP, so only DEPT is extracted. With EMP gone, its foreign key
		// is gone too, so DEPT has no joins.
		AnnotatedSourceDatabase db = new AnnotatedExtractor().extract("org.h2.Driver", URL, null, null, null, "hr", null, null, "E.*", null, 0);
		assertEquals(1, db.getSourceTables().size());
		AnnotatedSourceTable dept = table(db, "DEPT");
		assertTrue(dept.getJoins().isEmpty());
		assertEquals(0, dept.getNumTuples());
		JdbcConnectionPool pool = JdbcConnectionPool.create(URL, "", "");
		// The pool overload must also exclude EMP. The active-connection count of 0 afterwards
		// shows that the extractor gave its connection back to the pool.
		assertEquals(1, new AnnotatedExtractor().extract(pool, URL, "hr", null, null, "E.*", 0, null).getSourceTables().size());
		assertEquals(0, pool.getActiveConnections());
	}
}
