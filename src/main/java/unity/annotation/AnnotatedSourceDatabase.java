package unity.annotation;

import java.util.HashMap;

public class AnnotatedSourceDatabase extends SourceDatabase {
	public AnnotatedSourceDatabase(String unityName, String dbName, String product, String version, String url, String driver, char delimit) {
	}

	public void setTableInclude(String s) {
		
	}

	public void setTableExclude(String s) {
		
	}

	public void setSchema(String s) {
		
	}

	public void setJavaDriverClassName(String s) {
		
	}

	public void setUserId(String s) {
		
	}

	public void setPassword(String s) {
		
	}

	public void setDatabaseId(int id) {
		
	}

	public void setProperties(java.util.Properties p) {
		
	}

	public void setSourceTables(HashMap<String, SourceTable> t) {
		
	}

	public void exportXML(java.io.PrintWriter pw) throws java.io.IOException {
		
	}

	public String getProductName() {
		return null;
	}
}
