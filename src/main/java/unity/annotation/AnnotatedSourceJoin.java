package unity.annotation;


public class AnnotatedSourceJoin implements java.io.Serializable {
	public AnnotatedSourceJoin(SourceKey from, SourceKey to, String name, int type) {
	}

	public void setReverseJoin(AnnotatedSourceJoin j) {
		
	}
}
