package unity.predicates;

import java.util.regex.Pattern;

/**
 * LIKE: the left value's text matches the right value, a Java pattern made from the SQL pattern.
 */
public class Like extends Predicate {
	private static final long serialVersionUID = 1L;

	private final boolean negated;

	/** Creates LIKE, or NOT LIKE when negated. */
	public Like(boolean negated) {
		this.negated = negated;
	}

	/** True when the text matches (does not match, for NOT LIKE); a null never matches. */
	public boolean evaluate(Object left, Object right) {
		Object l = first(left), r = first(right);
		// The right value is compiled as a Java regex on every call. DOTALL lets . match line
		// breaks, and matches needs the whole text. Negation applies only when both values are
		// non-null.
		return l != null && r != null && Pattern.compile(r.toString(), Pattern.DOTALL).matcher(l.toString()).matches() != negated;
	}
}
