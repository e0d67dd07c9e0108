package unity.mapping;

import java.util.ArrayList;
import unity.annotation.AnnotatedSourceDatabase;
import unity.engine.Relation;
import unity.query.GQDatabaseRef;
import unity.query.LQExprNode;

public class DatabaseMapping {
	public static Database getDatabase(AnnotatedSourceDatabase db) {
		return null;
	}

	public static Database getDatabase(int id) {
		return null;
	}

	public static String getMappingText(String key, GQDatabaseRef db, LQExprNode node) {
		return null;
	}

	public static String convert(LQExprNode node) {
		return null;
	}

	public static String convertUnity(String fn, LQExprNode node, ArrayList<String> params, LQExprNode ctx) {
		return null;
	}

	public static String convertPig(LQExprNode node, Relation r) {
		return null;
	}

	public static int isSupported(String op, GQDatabaseRef db, LQExprNode node) {
		return 0;
	}
}
