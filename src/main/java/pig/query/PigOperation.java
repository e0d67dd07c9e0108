package pig.query;

/**
 * One Pig Latin statement.
 */
public class PigOperation implements java.io.Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized forms readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String text;

	/** Creates an operation with the text of its statement. */
	public PigOperation(String text) {
		this.text = text;
	}

	/** Returns the text of the statement. */
	public String getText() {
		return text;
	}
}
