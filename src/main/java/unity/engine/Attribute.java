package unity.engine;


public class Attribute implements java.io.Serializable {
	public Attribute() {
	}

	public Attribute(String name, int type, int length) {
	}

	public void setScale(int s) {
		
	}

	public int getScale() {
		return 0;
	}

	public void setLength(int l) {
		
	}

	public int getLength() {
		return 0;
	}

	public void setType(int t) {
		
	}

	public int getType() {
		return 0;
	}

	public void setName(String n) {
		
	}

	public String getName() {
		return null;
	}

	public void setReference(Object r) {
		
	}

	public Object getReference() {
		return null;
	}

	public int getDisplaySize() {
		return 0;
	}

	public static boolean isNumberType(int t) {
		return false;
	}

	public static boolean isDateType(int t) {
		return false;
	}

	public static int getTypeBySQLName(String n) {
		return 0;
	}
}
