package unity.annotation;


public class SourceKey implements java.io.Serializable {

}
