package unity.predicates;


public abstract class Predicate implements java.io.Serializable {

}
