/*
 * Builds two related tables over JDBC and fills them, then has AnnotatedExtractor read their
 * schema through a separate connection on the same URL into an AnnotatedSourceDatabase. From that
 * metadata it hand-builds a query node tree and a condition tree whose field nodes share one
 * GQTableRef. Optimizer.buildExecTree turns the query into an operator and fills localQueries. The
 * local query runs into that operator, which is then opened and read. Rows pass through a
 * predicate built on the operator's output relation, and the survivors are stored in a Cache with
 * the GlobalQuery.
 */
package example;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import com.pelvelin.sourcebuilder.AnnotatedExtractor;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceTable;
import unity.annotation.SourceTable;
import unity.cache.Cache;
import unity.engine.Tuple;
import unity.operators.Operator;
import unity.predicates.SelectionPredicate;
import unity.query.GQDatabaseRef;
import unity.query.GQFieldRef;
import unity.query.GQTableRef;
import unity.query.GlobalQuery;
import unity.query.LQCondNode;
import unity.query.LQExprNode;
import unity.query.LQNode;
import unity.query.LQSubQueryNode;
import unity.query.LocalQuery;
import unity.query.Optimizer;

/**
 * Uses the library as one whole on an H2 database in memory: extracts its schema, prints it as XML, builds the
 * condition amount > 100, prints its SQL, scans the orders table through a local query, keeps the rows that the
 * condition accepts and caches them.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive between connections, so
		// the extractor's own connection sees these tables.
		String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
		Connection con = DriverManager.getConnection(url, "sa", "");
		con.createStatement().execute("CREATE TABLE customer(id INT PRIMARY KEY, name VARCHAR(20));"
				+ "CREATE TABLE orders(id INT PRIMARY KEY, customer_id INT REFERENCES customer(id), amount DECIMAL(8,2))");
		PreparedStatement ps = con.prepareStatement("INSERT INTO customer VALUES (?, ?)");
		String[] names = { "Ann", "Bob" };
		for (int i = 0; i < names.length; i++) {
			ps.setInt(1, i + 1);
			ps.setString(2, names[i]);
			ps.executeUpdate();
		}
		ps = con.prepareStatement("INSERT INTO orders VALUES (?, ?, ?)");
		double[] amounts = { 50, 150, 250 };
		for (int i = 0; i < amounts.length; i++) {
			ps.setInt(1, i + 1);
			// Customer ids alternate 1, 2, 1 for orders 1 to 3, so every foreign key value exists
			// in customer.
			ps.setInt(2, i % 2 + 1);
			ps.setDouble(3, amounts[i]);
			ps.executeUpdate();
		}

		AnnotatedExtractor extractor = new AnnotatedExtractor();
		AnnotatedSourceDatabase db = extractor.extract("org.h2.Driver", url, "sa", "", null, "example", null, null, null, null, 2);
		PrintWriter out = new PrintWriter(System.out);
		db.exportXML(out);
		out.flush();

		AnnotatedSourceTable orders = null;
		// H2 stores unquoted identifiers in upper case, hence the match on "ORDERS"; orders stays
		// null if no table name contains it.
		for (SourceTable t : db.getSourceTables().values())
			if (((AnnotatedSourceTable) t).getTableName().contains("ORDERS"))
				orders = (AnnotatedSourceTable) t;
		GQDatabaseRef dbref = new GQDatabaseRef("example", db);
		GQTableRef tref = new GQTableRef(orders, null, dbref, null);

		// SELECT id, customer_id, amount FROM orders
		LQSubQueryNode query = new LQSubQueryNode();
		for (String col : new String[] { "ID", "CUSTOMER_ID", "AMOUNT" })
			query.addChild(field(tref, orders, col));
		LQExprNode table = new LQExprNode();
		table.setType(6);
		table.setContent(tref);
		table.setReference(dbref);
		query.addChild(table);

		// amount > 100
		LQCondNode cond = new LQCondNode();
		cond.setType(114);
		cond.setContent(">");
		cond.addChild(field(tref, orders, "AMOUNT"));
		cond.addChild(LQExprNode.buildIntExprNode(100));
		System.out.println("Condition: " + cond.generateSQL());

		query.setDatabase(dbref, false);
		GlobalQuery gq = new GlobalQuery();
		ArrayList<LocalQuery> localQueries = new ArrayList<LocalQuery>();
		ArrayList<LQNode> localNodes = new ArrayList<LQNode>();
		localNodes.add(query);
		Operator scan = Optimizer.buildExecTree(query, localQueries, localNodes, gq, null);
		// Only the first local query is used, as this query reads a single table of one database.
		LocalQuery lq = localQueries.get(0);
		System.out.println("Local query: " + lq.getSQLQueryString());
		// The local query runs and feeds the scan before init and the next calls read from it.
		lq.execute((unity.operators.ResultSetScan) scan);
		scan.init();
		SelectionPredicate pred = cond.buildSelectionPredicate(scan.getOutputRelation(), gq, null, scan);
		ArrayList<Tuple> rows = new ArrayList<Tuple>();
		Tuple t = new Tuple();
		// Of the amounts 50, 150 and 250, only orders 2 and 3 pass the condition.
		while (scan.next(t)) {
			if (pred.evaluate(t))
				rows.add(t);
			// rows holds references to the tuples it keeps, so each read gets a fresh Tuple and
			// the kept rows are not refilled.
			t = new Tuple();
		}
		scan.close();

		Cache cache = new Cache(1000000, 60000);
		cache.add("orders over 100", gq, rows);
		System.out.println("Cached rows:");
		// The rows are read back under the same key they were added with.
		for (Tuple row : cache.get("orders over 100").getTuples())
			System.out.println(row);
		con.close();
		System.exit(0);
	}

	/** An identifier node for a column of the table. */
	private static LQExprNode field(GQTableRef tref, AnnotatedSourceTable table, String col) {
		// getField looks the column up through StringFunc.idHashKey, and an unknown column name
		// yields a null field in the reference.
		LQExprNode n = new LQExprNode();
		n.setType(100);
		n.setContent(new GQFieldRef(tref, col, (AnnotatedSourceField) table.getField(col)));
		return n;
	}
}
