package unity.predicates;
import java.sql.SQLException;

import unity.engine.Tuple;


public abstract class SelectionPredicate implements java.io.Serializable {


	public abstract boolean evaluate(Tuple t) throws SQLException;
}
