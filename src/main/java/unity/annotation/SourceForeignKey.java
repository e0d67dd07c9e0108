package unity.annotation;


public class SourceForeignKey extends SourceKey {

}
