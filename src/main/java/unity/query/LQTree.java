package unity.query;

/**
 * A logical query tree, held by its root node.
 */
public class LQTree implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private LQNode root;

	/** Creates a tree with the given root. */
	public LQTree(LQNode root) {
		this.root = root;
	}

	/** Returns the root node. */
	public LQNode getRoot() {
		return root;
	}

	/** Prints the subtree of a node to stdout, one node a line, indented by level. */
	public static void printTree(LQNode n, int level) {
		// Level 0 has no indent, and each further level adds two spaces. Nodes are printed with
		// their toString.
		System.out.println("  ".repeat(level) + n);
		for (int i = 0; i < n.getNumChildren(); i++)
			printTree(n.getChild(i), level + 1);
	}
}
