package unity.annotation;

import java.util.ArrayList;

public class SourceTable implements java.io.Serializable {
	public boolean isSubsetOfPrimaryKey(ArrayList<SourceField> fields) {
		return false;
	}
}
