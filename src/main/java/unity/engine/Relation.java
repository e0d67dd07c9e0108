package unity.engine;


public class Relation implements java.io.Serializable {
	public Relation(Attribute[] attrs) {
	}

	public int getNumAttributes() {
		return 0;
	}

	public Attribute getAttribute(int i) {
		return null;
	}

	public int getAttributeIndex(Object ref) {
		return 0;
	}

	public int getAttributeIndexByName(String name) {
		return 0;
	}

	public int getAttributeIndexByReferenceString(String s) {
		return 0;
	}
}
