package unity.mapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import unity.annotation.AnnotatedSourceDatabase;
import unity.engine.Relation;
import unity.query.GQDatabaseRef;
import unity.query.LQExprNode;

/**
 * Registry of the SQL dialects in dialects.properties, with the translation of functions to each dialect's SQL
 * and to Pig. A dialect takes what it does not list from the common SQL dialect (id 1000).
 */
public class DatabaseMapping {
	/**
	 * Insertion order follows the ids line, so a product-name lookup returns the first listed
	 * dialect that names the product.
	 */
	private static final LinkedHashMap<Integer, Database> DIALECTS = new LinkedHashMap<Integer, Database>();
	private static final Pattern ARG = Pattern.compile("\\$(\\d+)");
	private static final Database COMMON;

	static {
		Properties data = new Properties();
		try (InputStream in = DatabaseMapping.class.getResourceAsStream("dialects.properties")) {
			data.load(in);
		} catch (IOException e) {
			// A dialect file that cannot be read makes the class fail to initialise instead of
			// leaving the registry empty.
			throw new ExceptionInInitializerError(e);
		}
		for (String id : data.getProperty("ids").split(",")) {
			int i = Integer.parseInt(id.trim());
			DIALECTS.put(i, new Database(i, data));
		}
		// Every lookup falls back to id 1000, so the ids line must include it.
		COMMON = DIALECTS.get(1000);
	}

	/** Returns the dialect one of whose product names is the database's product name (case-insensitive), else null. */
	public static Database getDatabase(AnnotatedSourceDatabase db) {
		// Database.list upper-cases the product values, so the name is upper-cased here to match.
		String product = db.getProductName().toUpperCase();
		for (Database d : DIALECTS.values())
			if (d.list("product").contains(product))
				return d;
		return null;
	}

	/** Returns the dialect with this id (1000: the common SQL dialect), or null. */
	public static Database getDatabase(int id) {
		return DIALECTS.get(id);
	}

	/** Returns an item of the referenced database's dialect, else of the common dialect. */
	private static String item(String item, GQDatabaseRef db) {
		// When the database is unknown or the id is not listed, the lookup goes straight to the
		// common dialect.
		Database d = db == null || db.getDatabase() == null ? null : DIALECTS.get(db.getDatabase().getDatabaseId());
		String value = d == null ? null : d.get(item);
		return value != null ? value : COMMON.get(item);
	}

	/** Returns the dialect's text for a key such as #AS# or #DATE_DELIMITER#. */
	public static String getMappingText(String key, GQDatabaseRef db, LQExprNode node) {
		return item("text." + key, db);
	}

	/** Returns the SQL of a function, aggregate or date-part node in the dialect of its database. */
	public static String convert(LQExprNode node) {
		ArrayList<String> args = new ArrayList<String>();
		for (int i = 0; i < node.getNumChildren(); i++)
			args.add(node.getChild(i).generateSQL());
		return convertUnity(node.getContent().toString(), node, args, node);
	}

	/** Returns the template of function fn in the dialect of node's database filled with params, else fn(params). */
	public static String convertUnity(String fn, LQExprNode node, ArrayList<String> params, LQExprNode ctx) {
		// The name is upper-cased here, so fn keys in the dialect data must be written in upper
		// case.
		String template = item("fn." + fn.toUpperCase(), node.getDatabase());
		if (template == null)
			return call(fn, params);
		// $n stands for the nth parameter, counting from 1. The template CONCAT($1, $2) with
		// params a and b gives CONCAT(a, b). quoteReplacement keeps any $ or backslash in the
		// argument text literal.
		return ARG.matcher(template).replaceAll(m -> Matcher.quoteReplacement(params.get(Integer.parseInt(m.group(1)) - 1)));
	}

	/** Returns the Pig Latin of a function or aggregate node: NAME(args) with the arguments' Pig text. */
	public static String convertPig(LQExprNode node, Relation r) {
		ArrayList<String> args = new ArrayList<String>();
		for (int i = 0; i < node.getNumChildren(); i++)
			args.add(node.getChild(i).generatePig(r));
		// Pig output uses no dialect templates and keeps the node's function name as given.
		return call(node.getContent().toString(), args);
	}

	private static String call(String fn, ArrayList<String> args) {
		return fn + "(" + String.join(", ", args) + ")";
	}

	/** Returns 1 when the database's dialect lists op as supported, 2 when as not supported, 0 when not listed. */
	public static int isSupported(String op, GQDatabaseRef db, LQExprNode node) {
		String value = item("key." + op.toUpperCase(), db);
		return value == null ? 0 : Integer.parseInt(value);
	}
}
