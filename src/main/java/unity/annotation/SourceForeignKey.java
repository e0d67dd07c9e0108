package unity.annotation;

/** A foreign key of a table. */
public class SourceForeignKey extends SourceKey {
	/**
	 * It adds no fields; AnnotatedSourceForeignKey gives it key type 2.
	 */
	private static final long serialVersionUID = 1L;
}
