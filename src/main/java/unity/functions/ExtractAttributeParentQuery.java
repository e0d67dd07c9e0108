package unity.functions;

import unity.engine.Tuple;
import unity.query.SubQuery;

public class ExtractAttributeParentQuery extends Expression {
	public ExtractAttributeParentQuery(unity.query.SubQuery sq, int idx) {
	}

	public Object evaluate(Tuple t) {
		return null;
	}
}
