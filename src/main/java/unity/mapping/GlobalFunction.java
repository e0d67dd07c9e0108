package unity.mapping;


public class GlobalFunction implements java.io.Serializable {
	public int getReturnType() {
		return 0;
	}
}
