package unity.query;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import unity.annotation.AnnotatedSourceDatabase;
import unity.engine.Attribute;

/**
 * Represents all internal information for a global update.
 * 
 */
public class GlobalUpdate extends GlobalCommand {
	private static final long serialVersionUID = 1L;

	private AnnotatedSourceDatabase targetDB;

	private SubQuery queryPlan;

	private boolean hasGlobalSubQuery = false;

	private ArrayList<GlobalQuery> subqueries = null;

	private int type;

	private String statement;

	public void setPlan( SubQuery qp ) {
		queryPlan = qp;
	}

	public SubQuery getPlan() {
		return queryPlan;
	}

	// generate base sql for either insert, update, or delete
	public String generateBaseSQL() {
		LQNode root = queryPlan.getLogicalQueryTree().getRoot();
		if ( root instanceof LQInsertNode )
			return ( ( LQInsertNode ) root ).generateBaseSQL();
		return root.generateSQL();
	}

	public String generateSQL() {
		return queryPlan.getLogicalQueryTree().getRoot().generateSQL();
	}

	public String generateConditionSQL() {
		LQNode root = queryPlan.getLogicalQueryTree().getRoot();
		if ( root instanceof LQDeleteNode )
			return ( ( LQDeleteNode ) root ).getCondition().generateSQL();
		else if ( root instanceof LQUpdateNode )
			return ( ( LQUpdateNode ) root ).getCondition().generateSQL();
		// Roots other than delete or update have no condition and give an empty string.
		return "";
	}
	
	// substitute the queries stored in the subqueries ArrayList
	// with the results.
	public void substituteResults( String[] results ) throws SQLException {
		substituteResults( queryPlan.getLogicalQueryTree().getRoot(), results );
	}

	// substitute the query stored at node with the results
	public void substituteResults( LQNode node, String[] results )
			throws SQLException {
		if ( node.getType() == 20 ) { // delete node
			substituteResults( ( ( LQDeleteNode ) node ).getCondition(),
					results );
		}
		else if ( node.getType() == 21 ) { // update node
			substituteResults( ( ( LQUpdateNode ) node ).getCondition(), results );
		}
		else if ( node.getType() == 17 ) { // subquery node
			SubQuery nsq = ( SubQuery ) node.getContent();
			if ( nsq.getFirstDatabaseRef() != null
					&& nsq.getFirstDatabaseRef().getDatabase() == queryPlan
							.getFirstDatabaseRef().getDatabase() ) {
				// A subquery whose first database is the plan's first database is left in place as
				// SQL. Its children are not visited either.
				return;
			}
			// results must run parallel to subqueries. The position of this subquery's GlobalQuery
			// selects its result string.
			int idx = subqueries.indexOf( nsq.getGlobalQuery() );
			if ( idx < 0 ) {
				throw new SQLException(
						"Error substituting subquery values.  Unable to find subquery: "
								+ nsq );
			}
			LQNode parent = node.getParent();
			int parentType = parent.getType();
			switch ( parentType ) {
				case 135 : // exists: replaced by a true/false value
					// A result string longer than two characters counts as rows found. For
					// example, a string of length 2 yields false.
					if ( results[idx].length() > 2 ) {
						parent.setContent( "true" );
					}
					else
						parent.setContent( "false" );
					parent.setType( 101 );
					parent.setReference( nsq );
					// The EXISTS parent becomes a value node, and the subquery child is detached
					// from it.
					parent.removeChild( 0 );
					break;
				default : // assume binary parent
					// Any other parent keeps the node, whose content is replaced by the result
					// text.
					node.setContent( results[idx] );
					node.setType( 101 );
					node.setReference( nsq );
					break;
			}

		}
		// Children are visited after the node itself, so a condition under a delete or update is
		// searched all the way down.
		for ( int i = 0; i < node.getNumChildren(); i++ ) {
			substituteResults( node.getChild( i ), results );
		}
	}

	public void setDatabase( AnnotatedSourceDatabase adb ) {
		targetDB = adb;
	}

	public AnnotatedSourceDatabase getDatabase() {
		return targetDB;
	}

	public GlobalQuery getSubQuery() {
		// Needs a prior addSubQuery call, since subqueries is null until then.
		return subqueries.get( 0 );
	}

	public ArrayList<GlobalQuery> getSubQueries() {
		return subqueries;
	}

	public String getSqlStmt() {
		if ( queryPlan == null )
			return "";
		return queryPlan.getLogicalQueryTree().getRoot().generateSQL();
	}

	public boolean hasGlobalSubQuery() {
		return hasGlobalSubQuery;
	}

	public void setHasGlobalSubQuery( boolean hasGlobalSubQuery ) {
		this.hasGlobalSubQuery = hasGlobalSubQuery;
	}

	public void addSubQuery( GlobalQuery gq ) {
		if ( subqueries == null )
			subqueries = new ArrayList<GlobalQuery>();
		subqueries.add( gq );
	}

	public void checkGlobalQuery() {
		// Every subquery is examined. Once set to true, the flag is reset only when no
		// subqueries exist.
		if ( subqueries == null || subqueries.size() == 0 ) {
			hasGlobalSubQuery = false;
			return;
		}
		for ( int i = 0; i < subqueries.size(); i++ ) {
			ArrayList<GQDatabaseRef> result = subqueries.get( i ).getAllDBRefs();
			// Each subquery must have at least one database reference. It counts as global when it
			// spans several databases or uses one that is not targetDB, compared by reference.
			if ( result.size() > 1
					|| result.get( 0 ).getDatabase() != targetDB ) {
				hasGlobalSubQuery = true;
			}
		}
	}

	public int getType() {
		return type;
	}

	public void setType( int type ) {
		this.type = type;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement( String statement ) {
		this.statement = statement;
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
		// Unlike GlobalQuery, a null value is accepted and stored as null.
		if ( value == null ) {
			lqn.setContent( null );
			
		} else if ( Attribute.isNumberType( type ) ) {
			// Number types other than INTEGER, BIGINT, FLOAT and DOUBLE end up as BigDecimal.
			if ( type == Types.INTEGER ) {
				lqn.setContent( Integer.parseInt( value.toString() ) );
				
			} else if ( type == Types.BIGINT ) {
				lqn.setContent( Long.parseLong( value.toString() ) );
				
			} else if ( type == Types.FLOAT || type == Types.DOUBLE ) {
				lqn.setContent( Double.parseDouble( value.toString() ) );
			} else
				lqn.setContent( new BigDecimal( value.toString() ) );
			
		} else
			lqn.setContent( value );
	}

	/**
	 * Return the database info for this update.
	 * 
	 * @return database info
	 */
	@Override
	public String getDatabaseInfo() {
		// This gives plain text, name (url) SQL: ..., rather than JSON.
		if ( targetDB != null ) {
			StringBuilder buf = new StringBuilder();
			buf.append( targetDB.getDatabaseName() );
			buf.append( " (" );
			buf.append( targetDB.getURL() );
			buf.append( ")" );
			buf.append( " SQL: " );
			buf.append( getSqlStmt() );
			return buf.toString();
		}
		return "UNKNOWN";
	}
}
