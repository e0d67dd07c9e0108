package pig.query;


public class PigOperation {
	public String getText() {
		return null;
	}

	public PigOperation(String text) {
	}
}
