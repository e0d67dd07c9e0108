package unity.annotation;

import java.util.ArrayList;
import java.util.HashMap;

public class AnnotatedSourceTable extends SourceTable {
	public AnnotatedSourceTable(String catalog, String schema, String table, String comment, HashMap<String, SourceField> fields, AnnotatedSourceKey pkey) {
	}

	public void setParentDatabase(AnnotatedSourceDatabase db) {
		
	}

	public AnnotatedSourceDatabase getParentDatabase() {
		return null;
	}

	public String getFullName() {
		return null;
	}

	public void setSourceFields(HashMap<String, SourceField> f) {
		
	}

	public void setPrimaryKey(AnnotatedSourceKey k) {
		
	}

	public AnnotatedSourceKey getPrimaryKey() {
		return null;
	}

	public void setSemanticTableName(String n) {
		
	}

	public String getTableName() {
		return null;
	}

	public void setForeignKeys(ArrayList<SourceForeignKey> fk) {
		
	}

	public ArrayList<SourceForeignKey> getForeignKeys() {
		return null;
	}

	public String getSQLTableNameWithSchema() {
		return null;
	}

	public void setNumTuples(int n) {
		
	}

	public int getNumTuples() {
		return 0;
	}

	public int getTupleSize() {
		return 0;
	}

	public SourceField getField(String name) {
		return null;
	}

	public void addJoin(AnnotatedSourceJoin j) {
		
	}
}
