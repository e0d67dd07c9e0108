package unity.engine;


public class Tuple implements java.io.Serializable {
	public Tuple() {
	}

	public void setValues(Object[] v) {
		
	}

	public void setRelation(Relation r) {
		
	}

	public Object getObject(int i) {
		return null;
	}
}
