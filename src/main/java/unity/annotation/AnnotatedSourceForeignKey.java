package unity.annotation;

import java.util.ArrayList;

public class AnnotatedSourceForeignKey extends SourceForeignKey {
	public AnnotatedSourceForeignKey(AnnotatedSourceTable from, ArrayList<SourceField> fields, ArrayList<String> toFieldNames, String name, String toTableName) {
	}

	public void setUpdateRule(int r) {
		
	}

	public void setDeleteRule(int r) {
		
	}

	public void setDeferrability(int r) {
		
	}

	public String getToTableName() {
		return null;
	}

	public ArrayList<String> getFieldNames() {
		return null;
	}

	public void setToSourceTable(AnnotatedSourceTable t) {
		
	}

	public void setToKey(AnnotatedSourceKey k) {
		
	}
}
