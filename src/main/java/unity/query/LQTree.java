package unity.query;


public class LQTree implements java.io.Serializable {
	public LQNode getRoot() {
		return null;
	}

	public static void printTree(LQNode n, int level) {
		
	}

	public LQTree(LQNode root) {
	}
}
