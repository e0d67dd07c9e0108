package unity.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import unity.engine.Attribute;
import unity.engine.Relation;
import unity.jdbc.UnityConnection;
import unity.operators.Operator;
import unity.operators.ResultSetScan;
import unity.util.StringFunc;

/**
 * Represents all internal information for a global query. Finally converted
 * into relational algebra like statement.
 * 
 */
public class GlobalQuery extends GlobalCommand implements Serializable {
	private static final long serialVersionUID = 3087997720388186192L;
	private LQTree logicalQueryTree; // the logical query tree for this
	// query

	private Operator executionTreeRoot;

	/**
	 * This stays null until setLocalQueries is called, so addLocalQuery needs that call first.
	 */
	private ArrayList<LocalQuery> localQueries;
	
	private ArrayList<SubQuery> subqueries;  // correlated subqueries

	private Relation outputRelation; // the relation that has been built for this query

	private boolean localProcessing; // indicates if processing can be delegated to
	// a single data source

	private int exprCount = 0; // a counter uniquely identifying expressions

	/**
	 * A string containing the full SQL query submitted to the global query
	 * processor.
	 */
	private String queryString;
	
	/**
	 * The connection used to run this query
	 */
	private transient UnityConnection ucon;

	/**
	 * Construct an empty GlobalQuery.
	 * 
	 */
	public GlobalQuery() {
		// Only subqueries is created here. The local query list, trees and relation start out
		// null.
		subqueries = new ArrayList<SubQuery>();
	}
	
	/**
	 * Add a correlated subquery to a global query
	 * 
	 * @param sq The correlated subquery to add
	 */
	public void addSubQuery( SubQuery sq ) {
		subqueries.add( sq );
	}

	/**
	 * Return the global query's subqueries
	 * 
	 * @return The subqueries
	 */
	public ArrayList<SubQuery> getSubQueries() {
		return subqueries;
	}

	/**
	 * Returns the output relation of this global query, creating it if necessary.
	 * 
	 * @return The output relation of this global query.
	 */
	public Relation getOutputRelation() {
		// The relation is computed once and cached, so later changes to the tree or execution root
		// are not seen. When the root is a ResultSetScan, the tree's relation takes type, length
		// and scale from the live result set, provided the column counts match.
		if ( outputRelation == null ) {
			if ( executionTreeRoot instanceof ResultSetScan ) {
				outputRelation = ((ResultSetScan) executionTreeRoot).updateOutputRelation( 
						logicalQueryTree.getRoot().getOutputRelation() );
			} else
				outputRelation = logicalQueryTree.getRoot().getOutputRelation();
		}
		return outputRelation;
	}

	/**
	 * Return an ArrayList of all GQDatabaseRefs coming from the subqueries
	 * of this GlobalQuery.
	 * 
	 * @return An ArrayList of all GQDatabaseRefs.
	 */
	public ArrayList<GQDatabaseRef> getAllDBRefs() {
		ArrayList<GQDatabaseRef> result = new ArrayList<GQDatabaseRef>();
		for ( int i = 0; i < subqueries.size(); i++ ) {
			SubQuery sq = subqueries.get( i );
			// Entries are gathered from every subquery without removing duplicates.
			result.addAll( sq.getDBRefs().values() );
		}
		return result;
	}

	/**
	 * Get the GQDatabaseRef for a DB with their databaseName in query.
	 * 
	 * @param name
	 *            The databaseName of the database.
	 * 
	 * @return A GQDatabaseRef for that database.
	 */
	public GQDatabaseRef getDatabaseRef( String name ) {
		// Subqueries are searched in list order and the first match wins. Null is returned when
		// none matches.
		for ( int i = 0; i < subqueries.size(); i++ ) {
			SubQuery sq = subqueries.get( i );
			GQDatabaseRef dbref = sq.getDBRef( name );
			if ( dbref != null )
				return dbref;
		}
		return null;
	}

	/**
	 * Sets a flag indicating that the processing of this query could be
	 * delegated to a single data source for execution.
	 * 
	 * @param b
	 *            True if local processing can be used.
	 */
	public void setLocalProcessing( boolean b ) {
		localProcessing = b;
	}

	/**
	 * Returns whether or not local processing can be used.
	 * 
	 * @return True if local processing can be used.
	 */
	public boolean getLocalProcessing() {
		return localProcessing;
	}

	/**
	 * Returns a number that can be used to uniquely identify an expression in
	 * this query.
	 * 
	 * @return An integer that uniquely identifies an expression in this query.
	 */
	public int getUniqueExprNum() {
		// This is a post-increment, so calls return 0, 1, 2 and so on. The numbers are unique only
		// within this GlobalQuery.
		return exprCount++;
	}

	/**
	 * Sets the logical query tree for this global query.
	 * 
	 * @param tree
	 *            The tree representing this global query.
	 */
	public void setLogicalQueryTree( LQTree tree ) {
		logicalQueryTree = tree;
	}

	/**
	 * Returns the logical query tree for this global query.
	 * 
	 * @return The tree representing this global query.
	 */
	public LQTree getLogicalQueryTree() {
		return logicalQueryTree;
	}

	public void setExecutionTree( Operator root ) {
		executionTreeRoot = root;
	}

	public Operator getExecutionTree() {
		return executionTreeRoot;
	}
	
	public void setLocalQueries( ArrayList<LocalQuery> queries ) {
		localQueries = queries;
	}
	
	public ArrayList<LocalQuery> getLocalQueries() {
		return localQueries;
	}
	
	public void addLocalQuery( LocalQuery lq ) {
		localQueries.add( lq );
	}

	/**
	 * Return ArrayList of all LocalQuery roots of the query tree/trees
	 * for this GlobalQuery.
	 * 
	 * @return ArrayList of all LocalQuery roots of GlobalQuery.
	 */
	public ArrayList<LQNode> getLocalQueryRootNodes() {
		ArrayList<LQNode> lqn = new ArrayList<LQNode>();
		for ( int i = 0; i < subqueries.size(); i++ ) {
			SubQuery sq = subqueries.get( i );
			ArrayList<LQNode> localNodes = sq.getLocalQueryNodes();
			if ( localNodes != null )
				lqn.addAll( localNodes );
		}
		return lqn;
	}

	/**
	 * For testing - to print out the logical query tree structure.
	 * 
	 */
	public void printTree() {
		LQTree.printTree( logicalQueryTree.getRoot(), 0 );
	}
	

	/**
	 * Returns a string containing the full SQL query submitted to the global query
	 * processor.
	 */
	public String getQueryString() {
		return queryString;
	}
	

	/**
	 * Sets the full SQL query string submitted to the global query processor.
	 * 
	 * @param queryString the SQL query string
	 */
	public void setQueryString( String queryString ) {
		this.queryString = queryString;
	}
	
	/**
	 * The field is transient, so this is null after the query is deserialized until setConnection
	 * is called.
	 */
	public UnityConnection getConnection() {
		return ucon;
	}
	
	public void setConnection( UnityConnection connection ) {
		ucon = connection;
	}
	
	/**
	 * Set the column SQL type of a the parameter with column number index to the value. 
	 * 
	 * @param index the index (1-based) of the parameter to be set
     * @param type the SQL type code defined in <code>java.sql.Types</code>
     * @param value the parameter value
	 */
	public void setParameter( int index, int type, Object value ) throws SQLException {
		GQFieldRef fref = getParameter( index ).getFieldRef();

		LQNode lqn = (LQNode) fref.getReference();		
		// value must not be null, since it is read through toString(). Parse failures throw
		// NumberFormatException, not SQLException. Example: INTEGER with "42" stores Integer 42,
		// but INTEGER with "4.5" throws.
		if ( Attribute.isNumberType( type ) ) {
			if ( type == Types.INTEGER ) {
				lqn.setContent( Integer.parseInt( value.toString() ) );
				
			} else if ( type == Types.BIGINT ) {
				lqn.setContent( Long.parseLong( value.toString() ) );
				
			} else if ( type == Types.FLOAT || type == Types.DOUBLE ) {
				lqn.setContent( Double.parseDouble( value.toString() ) );
				
			} else if ( type == Types.DECIMAL ) {
				lqn.setContent( new BigDecimal( value.toString() ) );
				
			} else {
				// DECIMAL and any other number type both end up as BigDecimal.
				lqn.setContent( new BigDecimal( value.toString() ) );
			}
			
		} else {
			// Non-number values are always stored as their string form, which renders as a quoted literal.
			lqn.setContent( value.toString() );
		}
		
		Object content = lqn.getContent();
		System.out.println( "Set parameter index: " + index + 
				" Value: " + content +
				" Class: " + content.getClass().toString() +
				" Original value: " + value + 
				" SQL Type: " + type + 
				" Class: " + content.getClass().toString() );
	}
	
	/**
	 * Return in JSON format the database info for this query.
	 * 
	 * @return database info
	 */
	@Override
	public String getDatabaseInfo() {
		if ( localQueries != null ) {
			StringBuilder buf = new StringBuilder();
			buf.append( "[" );
			for ( LocalQuery l : localQueries ) {
				// After "[" the length is 1, so the separator goes before every object except the
				// first.
				if ( buf.length() > 1 )
					buf.append( " , " );
				buf.append( "{\"database\" : \"" );
				buf.append( StringFunc.safeMongo( l.getDatabaseName() ) );
				buf.append( "\", \"url\" : \"" );
				buf.append( StringFunc.safeMongo( l.getDatabase().getURL() ) );
				buf.append( "\", \"sql\" : \"" );
				buf.append( StringFunc.safeMongo( StringFunc.oneLineSQL( l.getSQLQueryString() ) ) );
				buf.append( "\"}" );
			}
			buf.append( "]" );
			return buf.toString();
		}
		// Without local queries the result is the plain word UNKNOWN, not a JSON array.
		return "UNKNOWN";
	}
}
