package unity.query;

import java.util.ArrayList;

public class LQCaseExpr extends LQExprNode {
	public java.util.ArrayList<Object> getRequiredFields() {
		return null;
	}
}
