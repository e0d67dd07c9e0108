package unity.annotation;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.TreeMap;

import unity.util.StringFunc;

/** An extracted source database: product, driver, extraction filters and its tables. */
public class AnnotatedSourceDatabase extends SourceDatabase {
	private static final long serialVersionUID = 1L;
	protected String catalogName;
	protected String productName;
	protected String productVersion;
	protected String driverName;
	protected String javaDriverClassName;
	protected String tableInclude;
	protected String tableExclude;
	protected String schema;
	protected HashMap<String, SourceTable> tables = new HashMap<String, SourceTable>();

	/** Creates the database from its engine name, catalog, product, version, URL, driver and identifier quote. */
	public AnnotatedSourceDatabase(String unityName, String dbName, String product, String version, String url, String driver, char delimit) {
		databaseName = unityName;
		catalogName = dbName;
		productName = product;
		productVersion = version;
		this.url = url;
		driverName = driver;
		delimitChar = delimit;
	}

	/** Sets the table include pattern. */
	public void setTableInclude(String s) {
		tableInclude = s;
	}

	/** Sets the table exclude pattern. */
	public void setTableExclude(String s) {
		tableExclude = s;
	}

	/** Sets the schema extracted. */
	public void setSchema(String s) {
		schema = s;
	}

	/** Sets the JDBC driver class name. */
	public void setJavaDriverClassName(String s) {
		javaDriverClassName = s;
	}

	/** Sets the user id. */
	public void setUserId(String s) {
		userId = s;
	}

	/** Sets the password. */
	public void setPassword(String s) {
		password = s;
	}

	/** Sets the dialect id. */
	public void setDatabaseId(int id) {
		databaseId = id;
	}

	/** Sets the dialect properties. */
	public void setProperties(Properties p) {
		properties = p;
	}

	/** Sets the tables, keyed by their full name. */
	public void setSourceTables(HashMap<String, SourceTable> t) {
		tables = t;
	}

	/** The tables, keyed by their full name. */
	public HashMap<String, SourceTable> getSourceTables() {
		return tables;
	}

	/** The database product name. */
	public String getProductName() {
		return productName;
	}

	/** Writes the database, its tables, fields, keys and joins as XML. */
	public void exportXML(PrintWriter pw) throws IOException {
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		// Names go through nm, which strips double quotes before escaping; the other text is only
		// escaped; null values become empty attributes.
		pw.println("<database name=\"" + nm(databaseName) + "\" catalog=\"" + nm(catalogName) + "\" product=\"" + esc(productName)
				+ "\" version=\"" + esc(productVersion) + "\" url=\"" + esc(url) + "\" driver=\"" + esc(driverName)
				+ "\" driverClass=\"" + esc(javaDriverClassName) + "\" id=\"" + databaseId + "\">");
		// Copying into a TreeMap writes the tables in key order; HashMap order is unspecified, so
		// the output would otherwise vary between runs.
		for (SourceTable s : new TreeMap<String, SourceTable>(tables).values()) {
			AnnotatedSourceTable t = (AnnotatedSourceTable) s;
			pw.println(" <table name=\"" + nm(t.tableName) + "\" schema=\"" + nm(t.schemaName) + "\" catalog=\"" + nm(t.catalogName)
					+ "\" semanticName=\"" + esc(t.semanticTableName) + "\" rows=\"" + t.numTuples + "\" comment=\"" + esc(t.comment) + "\">");
			// Fields are sorted by key for the same reason.
			for (SourceField sf : new TreeMap<String, SourceField>(t.fields).values()) {
				AnnotatedSourceField f = (AnnotatedSourceField) sf;
				// JDBC nullable is 0 for no nulls, 1 for nullable and 2 for unknown, so unknown is
				// written as true.
				pw.println("  <field name=\"" + esc(f.columnName) + "\" type=\"" + esc(f.typeName) + "\" sqlType=\"" + f.dataType + "\" size=\""
						+ f.columnSize + "\" scale=\"" + f.decimalDigits + "\" nullable=\"" + (f.nullable != 0) + "\" distinct=\"" + f.numDistinctValues + "\"/>");
			}
			// A table with no primary key gets no primaryKey element.
			if (t.primaryKey != null)
				writeKey(pw, "primaryKey", t.primaryKey, "", null);
			if (t.foreignKeys != null)
				for (SourceForeignKey k : t.foreignKeys) {
					AnnotatedSourceForeignKey fk = (AnnotatedSourceForeignKey) k;
					// attrs starts with a quote that closes the name attribute and ends inside an
					// open value, which writeKey closes; toTableName is used when the referenced
					// table was not extracted.
					writeKey(pw, "foreignKey", fk, "\" toTable=\"" + nm(fk.toTable == null ? fk.toTableName : fk.toTable.tableName) + "\" updateRule=\""
							+ fk.updateRule + "\" deleteRule=\"" + fk.deleteRule + "\" deferrability=\"" + fk.deferrability, fk.toFieldNames);
				}
			// joins starts as an empty list, so this loop needs no null check.
			for (AnnotatedSourceJoin j : t.joins)
				pw.println("  <join name=\"" + esc(j.name) + "\" type=\"" + j.type + "\"/>");
			pw.println(" </table>");
		}
		pw.println("</database>");
		// Flushed so the caller's stream holds the whole document on return.
		pw.flush();
	}

	/** Writes a key element and its fields; refs, when given, are the referenced column names. */
	private static void writeKey(PrintWriter pw, String tag, SourceKey k, String attrs, ArrayList<String> refs) {
		// attrs is placed between the escaped name and the closing quote; "" gives just the name
		// attribute.
		pw.println("  <" + tag + " name=\"" + esc(k.name) + attrs + "\">");
		for (int i = 0; i < k.fields.size(); i++) {
			SourceField f = k.fields.get(i);
			// refs is read by index, so it needs at least one entry per key field; a null field
			// writes an empty name.
			pw.println("   <field name=\"" + esc(f == null ? null : f.columnName) + (refs == null ? "" : "\" references=\"" + nm(refs.get(i))) + "\"/>");
		}
		pw.println("  </" + tag + ">");
	}

	/** A name without its double quotes, XML-escaped. */
	private static String nm(String s) {
		return esc(StringFunc.undelimitName(s, '"'));
	}

	/** The text XML-escaped; null gives an empty string. */
	private static String esc(String s) {
		if (s == null)
			return "";
		// & must be replaced first; otherwise the & that the later replacements add would be
		// escaped again, turning "<" into "&amp;lt;".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
