package unity.annotation;

/** A join between two tables along a key pair, with its reverse join. */
public class AnnotatedSourceJoin implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	protected SourceKey from;
	protected SourceKey to;
	protected String name;
	protected int type;
	/**
	 * Null until setReverseJoin; the constructor links no second direction, so the caller must
	 * link both joins.
	 */
	protected AnnotatedSourceJoin reverseJoin;

	/** Creates the join from one key to another, with its name and kind (3 foreign to primary key, 2 the reverse). */
	public AnnotatedSourceJoin(SourceKey from, SourceKey to, String name, int type) {
		this.from = from;
		this.to = to;
		this.name = name;
		this.type = type;
	}

	/** Sets the join in the other direction. */
	public void setReverseJoin(AnnotatedSourceJoin j) {
		reverseJoin = j;
	}

	/** The join in the other direction. */
	public AnnotatedSourceJoin getReverseJoin() {
		return reverseJoin;
	}

	/** The key the join starts from. */
	public SourceKey getFrom() {
		return from;
	}

	/** The key the join goes to. */
	public SourceKey getTo() {
		return to;
	}
}
