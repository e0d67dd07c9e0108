package unity.jdbc;


public class UnityConnection {

}
