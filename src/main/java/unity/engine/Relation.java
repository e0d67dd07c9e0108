package unity.engine;

/**
 * An ordered list of Attributes: the schema of an operator's output.
 */
public class Relation implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private Attribute[] attributes;

	/**
	 * Creates a relation of the given attributes.
	 */
	public Relation(Attribute[] attrs) {
		// The array is kept, not copied.
		attributes = attrs;
	}

	/** Returns the number of attributes. */
	public int getNumAttributes() {
		return attributes.length;
	}

	/** Returns the attribute at an index. */
	public Attribute getAttribute(int i) {
		return attributes[i];
	}

	/**
	 * Returns the index of the attribute whose reference is ref (identity), else -1.
	 */
	public int getAttributeIndex(Object ref) {
		for (int i = 0; i < attributes.length; i++)
			if (attributes[i].getReference() == ref)
				return i;
		return -1;
	}

	/**
	 * Returns the index of the attribute with the name (case-insensitive), else -1.
	 */
	public int getAttributeIndexByName(String name) {
		// name must not be null; with duplicate names the first match wins.
		for (int i = 0; i < attributes.length; i++)
			if (name.equalsIgnoreCase(attributes[i].getName()))
				return i;
		return -1;
	}

	/**
	 * Returns the index of the attribute whose reference's text is s, else -1.
	 */
	public int getAttributeIndexByReferenceString(String s) {
		for (int i = 0; i < attributes.length; i++) {
			Object ref = attributes[i].getReference();
			// Attributes without a reference never match.
			if (ref != null && ref.toString().equals(s))
				return i;
		}
		return -1;
	}
}
