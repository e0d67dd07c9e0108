package unity.operators;

import java.sql.SQLException;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.query.LQNode;

public abstract class Operator implements java.io.Serializable {
	protected Relation outputRelation;

	protected LQNode queryNode;

	protected long rowsOut;

	protected long IOBytes;

	public Operator() {
	}

	public abstract void init() throws SQLException;

	public abstract boolean next(Tuple t) throws SQLException;

	public abstract void close() throws SQLException;

	public String getSource() {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public double getCost() {
		return 0;
	}

	public double getIO() {
		return 0;
	}

	public void incrementRowsOut() {
		
	}

	public Operator getChild(int i) {
		return null;
	}

	public LQNode getQueryNode() {
		return null;
	}

	public Relation getOutputRelation() {
		return null;
	}
}
