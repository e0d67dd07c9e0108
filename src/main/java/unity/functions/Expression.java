package unity.functions;

import java.sql.SQLException;
import unity.engine.Tuple;

public abstract class Expression implements java.io.Serializable {
	public abstract Object evaluate(Tuple t) throws SQLException;

	public void setReturnType(int t) {
		
	}

	public int getReturnType() {
		return 0;
	}

	public void setParent(Expression p) {
		
	}

	public Expression getParent() {
		return null;
	}
}
