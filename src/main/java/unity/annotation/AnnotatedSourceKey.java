package unity.annotation;

import java.util.ArrayList;

public class AnnotatedSourceKey extends SourceKey {
	public AnnotatedSourceKey(ArrayList<SourceField> fields, int type, String name) {
	}

	public void setTable(AnnotatedSourceTable t) {
		
	}
}
