package unity.annotation;

import java.util.ArrayList;
import java.util.HashMap;

import unity.util.StringFunc;

/** An extracted table: names, fields, keys, joins and row count. */
public class AnnotatedSourceTable extends SourceTable {
	private static final long serialVersionUID = 1L;
	protected String catalogName;
	protected String schemaName;
	protected String tableName;
	protected String comment;
	protected String semanticTableName;
	protected HashMap<String, SourceField> fields;
	protected AnnotatedSourceDatabase parentDatabase;
	protected ArrayList<SourceForeignKey> foreignKeys;
	protected ArrayList<AnnotatedSourceJoin> joins = new ArrayList<AnnotatedSourceJoin>();
	protected int numTuples;

	/** Creates the table from its (delimited) names, comment, fields and primary key. */
	public AnnotatedSourceTable(String catalog, String schema, String table, String comment, HashMap<String, SourceField> fields, AnnotatedSourceKey pkey) {
		catalogName = catalog;
		schemaName = schema;
		tableName = table;
		this.comment = comment;
		// A null map becomes an empty one, so getField and getTupleSize work on a table without
		// fields; going through setSourceFields also makes this table the fields' parent.
		setSourceFields(fields == null ? new HashMap<String, SourceField>() : fields);
		primaryKey = pkey;
	}

	/** Sets the database of the table. */
	public void setParentDatabase(AnnotatedSourceDatabase db) {
		parentDatabase = db;
	}

	/** The database of the table. */
	public AnnotatedSourceDatabase getParentDatabase() {
		return parentDatabase;
	}

	/** The key of the table in its database: catalog, schema and table, as StringFunc.idHashKey gives them. */
	public String getFullName() {
		// This is the key used in the database's table map and the value getToTableName returns.
		return StringFunc.idHashKey(new String[] {catalogName, schemaName, tableName});
	}

	/** Sets the fields (keyed by StringFunc.idHashKey) and makes this table their parent. */
	public void setSourceFields(HashMap<String, SourceField> f) {
		fields = f;
		// Parents are repointed so getSQLColumnName can reach this table's database; a field
		// passed to another table afterwards points there instead.
		for (SourceField sf : f.values())
			sf.parentTable = this;
	}

	/** The fields, keyed by StringFunc.idHashKey of the column name. */
	public HashMap<String, SourceField> getSourceFields() {
		return fields;
	}

	/** Sets the primary key. */
	public void setPrimaryKey(AnnotatedSourceKey k) {
		primaryKey = k;
	}

	/** The primary key, or null. */
	public AnnotatedSourceKey getPrimaryKey() {
		// The constructor and setPrimaryKey only store AnnotatedSourceKey, so the cast holds for
		// keys set through them.
		return (AnnotatedSourceKey) primaryKey;
	}

	/** Sets the name of the table in the engine's catalog. */
	public void setSemanticTableName(String n) {
		semanticTableName = n;
	}

	/** The delimited table name. */
	public String getTableName() {
		return tableName;
	}

	/** Sets the foreign keys. */
	public void setForeignKeys(ArrayList<SourceForeignKey> fk) {
		foreignKeys = fk;
	}

	/** The foreign keys, or null. */
	public ArrayList<SourceForeignKey> getForeignKeys() {
		return foreignKeys;
	}

	/** The table name, with its schema when there is one, delimited with the database's quote character. */
	public String getSQLTableNameWithSchema() {
		// With no parent database the double quote is used.
		char c = parentDatabase == null ? '"' : parentDatabase.getDelimitChar();
		String t = StringFunc.delimitName(tableName, c);
		// A null schema gives the delimited table name alone.
		return schemaName == null ? t : StringFunc.delimitName(schemaName, c) + '.' + t;
	}

	/** Sets the row count. */
	public void setNumTuples(int n) {
		numTuples = n;
	}

	/** The row count; 0 or less means unknown. */
	public int getNumTuples() {
		return numTuples;
	}

	/** The bytes per row: the sum of the fields' byte sizes. */
	public int getTupleSize() {
		int size = 0;
		// Every field must be an AnnotatedSourceField. For id INT, customer_id INT and amount
		// DECIMAL(8,2): 4 + 4 + 5 = 13.
		for (SourceField sf : fields.values())
			size += ((AnnotatedSourceField) sf).getByteSize();
		return size;
	}

	/** The field of the (possibly delimited) column name, or null. */
	public SourceField getField(String name) {
		// The lookup key is built the same way as the map keys, so a delimited or plain name finds
		// the same field.
		return fields.get(StringFunc.idHashKey(new String[] {name}));
	}

	/** Adds a join from this table. */
	public void addJoin(AnnotatedSourceJoin j) {
		joins.add(j);
	}

	/** The joins from this table. */
	public ArrayList<AnnotatedSourceJoin> getJoins() {
		return joins;
	}
}
