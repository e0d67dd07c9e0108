/*
 * Renders hand-built LQ trees to SQL for H2, MariaDB and PostgreSQL sources and to Pig Latin, and
 * runs the H2 output against an in-memory ORDERS table through the shared Statement. Its public
 * static builders, node, expr, cond, cmp and field, are what the query, predicate and mapping
 * tests use to assemble trees. node sets the type and content and appends the children in order,
 * and the others are thin wrappers around it. Insert, update and delete go through a GlobalUpdate
 * whose plan is a bare SubQuery tree, and they change rows in the table that every test in the
 * class shares.
 */
package unity.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelvelin.sourcebuilder.AnnotatedExtractor;

import pig.query.PigOperation;
import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceTable;
import unity.engine.Attribute;
import unity.engine.Relation;
import unity.mapping.DatabaseMapping;

/** SQL and Pig Latin rendering of conditions, expressions and statements, per target database. */
public class RenderTest {
	/**
	 * The shared statement that each test uses to run the SQL it renders.
	 */
	static Statement st;
	static AnnotatedSourceDatabase db;
	static GQDatabaseRef dbref;

	@BeforeAll
	static void extract() throws Exception {
		String url = "jdbc:h2:mem:render;DB_CLOSE_DELAY=-1";
		Connection con = DriverManager.getConnection(url, "sa", "");
		st = con.createStatement();
		st.execute("CREATE TABLE ORDERS(ID INT PRIMARY KEY, NAME VARCHAR(20), AMOUNT INT);"
				+ "INSERT INTO ORDERS VALUES (1, 'Ann', 50), (2, 'Bob', 150), (3, 'Al', 200), (4, 'Cy', 300)");
		db = new AnnotatedExtractor().extract("org.h2.Driver", url, "sa", "", null, "shop", "PUBLIC", "ORDERS", null, null, 0);
		dbref = new GQDatabaseRef("shop", db);
	}

	static GQTableRef orders(String alias) {
		// Takes the first extracted table, which the tests treat as ORDERS.
		return new GQTableRef((AnnotatedSourceTable) db.getSourceTables().values().iterator().next(), alias, dbref, null);
	}

	/**
	 * Generic, so the caller gets back the same subtype it passed in, without a cast.
	 */
	public static <T extends LQNode> T node(T n, int type, Object content, LQNode... kids) {
		n.setType(type);
		n.setContent(content);
		for (LQNode k : kids)
			n.addChild(k);
		return n;
	}

	public static LQExprNode field(GQTableRef t, String col) {
		// The column's extracted field is cast to AnnotatedSourceField.
		return expr(100, new GQFieldRef(t, col, (AnnotatedSourceField) t.getTable().getField(col)));
	}

	public static LQExprNode expr(int type, Object content) {
		return node(new LQExprNode(), type, content);
	}

	/**
	 * The operator string is the node's content, and the children are its operands.
	 */
	public static LQCondNode cond(int type, String op, LQNode... kids) {
		return node(new LQCondNode(), type, op, kids);
	}

	public static LQCondNode cmp(LQNode left, String op, LQNode right) {
		return cond(114, op, left, right);
	}

	@Test
	void conditionOverExtractedFieldsRunsOnH2() throws Exception {
		GQTableRef o = orders("o");
		ArrayList<LQExprNode> ids = new ArrayList<LQExprNode>(List.of(expr(104, 1), expr(104, 2)));
		// Of the four rows, amount > 100 keeps ids 2, 3 and 4; the OR then keeps 2 because its id
		// is in the list and 3 because its name starts with A.
		LQCondNode where = cond(111, "AND", cmp(field(o, "AMOUNT"), ">", expr(104, 100)),
				cond(110, "OR", cmp(field(o, "NAME"), "LIKE", expr(101, "'A%'")), cmp(field(o, "ID"), "IN", expr(134, ids))));
		// The CASE children are the WHEN condition, the THEN value and the ELSE value.
		LQCaseExpr size = node(new LQCaseExpr(), 0, null, cmp(field(o, "AMOUNT"), ">", expr(104, 150)), expr(101, "'big'"), expr(101, "'small'"));
		// The block children are the projected ID and CASE, then the FROM table node, then the
		// WHERE condition.
		LQSubQueryNode q = node(new LQSubQueryNode(), 0, null, field(o, "ID"), size, expr(6, o), where);
		q.setDatabase(dbref, false);

		String sql = q.generateSQL();
		// Fields render as alias plus quoted column, the table renders as its local name plus
		// alias, and each AND and OR is wrapped in parentheses.
		assertEquals("SELECT o.\"ID\", CASE WHEN o.\"AMOUNT\" > 150 THEN 'big' ELSE 'small' END FROM " + o.getLocalName() + " o"
				+ " WHERE (o.\"AMOUNT\" > 100 AND (o.\"NAME\" LIKE 'A%' OR o.\"ID\" IN (1, 2)))", sql);
		StringBuilder rows = new StringBuilder();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next())
				rows.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
		}
		// id 2 has amount 150, which is not above 150, so it is small; id 3, at 200, is big.
		assertEquals("2small 3big ", rows.toString());
	}

	static GQDatabaseRef maria() {
		AnnotatedSourceDatabase maria = new AnnotatedSourceDatabase("m", "shop", "MariaDB", "11", "jdbc:mariadb://localhost/shop", null, '`');
		// Id 1300 and the properties that DatabaseMapping holds for it give the ref MariaDB's
		// dialect, and the backtick is its quote character.
		maria.setDatabaseId(1300);
		maria.setProperties(DatabaseMapping.getDatabase(1300).getProperties());
		return new GQDatabaseRef("m", maria);
	}

	@Test
	void concatenationAndAliasFollowTheDialect() {
		LQExprNode as = node(new LQExprNode(), 103, null, node(new LQExprNode(), 126, "||", expr(101, "'a\\b'"), expr(104, 5)), expr(100, "\"full\""));

		// With no database set, || stays, and the alias keeps its double quotes.
		assertEquals("('a\\b' || 5) AS \"full\"", as.generateSQL());
		as.setDatabase(maria(), false);
		// For MariaDB, || becomes CONCAT, the backslash in the literal is doubled, and the alias
		// is requoted with backticks.
		assertEquals("CONCAT('a\\\\b', 5) AS `full`", as.generateSQL());
		LQExprNode noAlias = node(new LQExprNode(), 103, null, expr(104, 5), expr(100, "\"\""));
		noAlias.setDatabase(maria(), false);
		// An empty quoted alias drops the AS clause.
		assertEquals("5", noAlias.generateSQL());
		LQExprNode local = expr(100, new GQFieldRef(null, "x", null));
		local.setDatabase(GQDatabaseRef.PELVELIN_DBREF, false);
		// On the local ref, a field with no table renders as its bare name.
		assertEquals("x", local.generateSQL());
	}

	@Test
	void listItemsSubqueriesCountDistinctAndDatePartsFollowTheDialect() throws Exception {
		GQTableRef o = orders(null);
		ArrayList<LQExprNode> names = new ArrayList<LQExprNode>(List.of(expr(101, "'C:\\x'")));
		SubQuery sq = new SubQuery();
		sq.setLogicalQueryTree(new LQTree(node(new LQSubQueryNode(), 0, null, node(new LQExprNode(), 126, "||", field(o, "NAME"), expr(101, "'!'")), expr(6, o))));
		// One OR branch tests an IN list, and the other tests an IN subquery whose select renders
		// under the same dialect.
		LQCondNode c = cond(110, "OR", cmp(field(o, "NAME"), "IN", expr(134, names)), cmp(field(o, "NAME"), "IN", expr(17, sq)));
		c.setDatabase(maria(), false);
		String name = o.getLocalName() + ".\"NAME\"";
		// The column keeps its double-quoted name, while the list literal and the subquery's
		// concatenation take MariaDB forms.
		assertEquals(name + " IN ('C:\\\\x') OR " + name + " IN (SELECT CONCAT(" + name + ", '!') FROM " + o.getLocalName() + ")", c.generateSQL());

		LQSubQueryNode count = node(new LQSubQueryNode(), 0, null, node(new LQExprNode(), 125, "COUNT DISTINCT", field(o, "NAME")), expr(6, o));
		count.setDatabase(dbref, false);
		// COUNT DISTINCT renders as COUNT(DISTINCT ...), and H2 counts the 4 distinct seeded
		// names.
		assertEquals("SELECT COUNT(DISTINCT " + name + ") FROM " + o.getLocalName(), count.generateSQL());
		try (ResultSet rs = st.executeQuery(count.generateSQL())) {
			rs.next();
			assertEquals(4, rs.getInt(1));
		}

		AnnotatedSourceDatabase pg = new AnnotatedSourceDatabase("p", "shop", "PostgreSQL", "15", null, null, '"');
		// Only id 1200 is set for PostgreSQL; unlike maria, no properties are copied.
		pg.setDatabaseId(1200);
		LQExprNode year = node(new LQExprNode(), 124, "YEAR", field(o, "ID"));
		year.setDatabase(new GQDatabaseRef("p", pg), false);
		// The YEAR part renders as EXTRACT(YEAR FROM ...).
		assertEquals("EXTRACT(YEAR FROM " + o.getLocalName() + ".\"ID\")", year.generateSQL());
	}

	@Test
	void pigUsesDoubleEqualsAndInputFieldNames() {
		LQExprNode amount = field(orders(null), "AMOUNT");
		Attribute a = new Attribute("amt", Types.INTEGER, 4);
		// The attribute's reference is the field ref, and Pig output then uses the input name amt
		// in place of the column.
		a.setReference(amount.getContent());
		// SQL = becomes Pig ==.
		assertEquals("amt == 150", cmp(amount, "=", expr(104, 150)).generatePig(new Relation(new Attribute[] {a})));
		// The second operand is a type-100 node holding the same field ref, so both sides map to
		// amt.
		assertEquals("(amt || amt)", node(new LQExprNode(), 126, "||", amount, expr(100, amount.getContent())).generatePig(new Relation(new Attribute[] {a})));

		LQGroupByNode group = new LQGroupByNode();
		LQExprNode star = expr(130, "*");
		// The star points at the group node, whose PigOperation supplies the grouped relation.
		star.setReference(group);
		LQExprNode count = node(new LQExprNode(), 125, "COUNT", star);
		group.setReference(new PigOperation("B = GROUP A BY AMOUNT;"));
		// COUNT over the star renders as COUNT_STAR over the relation named after GROUP: A here,
		// and Orders once the operation is replaced.
		assertEquals("COUNT_STAR(A)", count.generatePig(null));
		group.setReference(new PigOperation("C = GROUP Orders ALL;"));
		assertEquals("COUNT_STAR(Orders)", count.generatePig(null));
	}

	static GlobalUpdate update(LQNode root) {
		SubQuery sq = new SubQuery();
		// Only the tree is set; the plan has no database refs.
		sq.setLogicalQueryTree(new LQTree(root));
		GlobalUpdate gu = new GlobalUpdate();
		gu.setPlan(sq);
		return gu;
	}

	@Test
	void insertUpdateAndDeleteRenderStatementsThatRun() throws Exception {
		GQTableRef t = orders(null);
		String table = t.getLocalName();
		ArrayList<LQExprNode> row = new ArrayList<LQExprNode>(List.of(expr(104, 9), expr(101, "'Ed'")));
		// The insert children are the target columns, then a type-134 node holding the row's
		// values.
		GlobalUpdate ins = update(node(new LQInsertNode(), 0, t, field(t, "ID"), field(t, "NAME"), expr(134, row)));
		// The base SQL stops at the column list, and generateSQL appends VALUES from the row.
		assertEquals("INSERT INTO " + table + " (\"ID\", \"NAME\")", ins.generateBaseSQL());
		assertEquals("INSERT INTO " + table + " (\"ID\", \"NAME\") VALUES (9, 'Ed')", ins.generateSQL());
		assertEquals(1, st.executeUpdate(ins.generateSQL()));

		// The update children are the SET assignments; the WHERE is attached separately through
		// setCondition.
		LQUpdateNode up = node(new LQUpdateNode(), 21, t, cmp(field(t, "NAME"), "=", expr(101, "'Zed'")), cmp(field(t, "AMOUNT"), "=", expr(104, 310)));
		up.setCondition(cmp(field(t, "ID"), "=", expr(104, 4)));
		GlobalUpdate gu = update(up);
		// SET columns render unqualified, and the WHERE field renders with the table's local name.
		assertEquals("UPDATE " + table + " SET \"NAME\" = 'Zed', \"AMOUNT\" = 310 WHERE " + table + ".\"ID\" = 4", gu.generateSQL());
		assertEquals(table + ".\"ID\" = 4", gu.generateConditionSQL());
		// getSqlStmt is read after generateSQL has run on the same update.
		assertEquals(1, st.executeUpdate(gu.getSqlStmt()));

		LQDeleteNode del = node(new LQDeleteNode(), 20, t);
		del.setCondition(cmp(field(t, "AMOUNT"), "<", expr(104, 100)));
		GlobalUpdate gd = update(del);
		// For DELETE, the base SQL already includes the WHERE.
		assertEquals("DELETE FROM " + table + " WHERE " + table + ".\"AMOUNT\" < 100", gd.generateBaseSQL());
		assertEquals(table + ".\"AMOUNT\" < 100", gd.generateConditionSQL());
		// Only the seeded row with amount 50 is below 100, and the inserted row has no amount.
		assertEquals(1, st.executeUpdate(gd.generateSQL()));
	}
}
