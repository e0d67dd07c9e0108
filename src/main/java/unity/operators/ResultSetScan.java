package unity.operators;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import unity.engine.Attribute;
import unity.engine.Relation;
import unity.engine.Tuple;
import unity.jdbc.UnityDriver;
import unity.query.LQNode;
import unity.query.LocalQuery;
import unity.util.StringFunc;

/**
 * An operator which takes a ResultSet as input and uses it to deliver the
 * outbound tuples to the next Operator.
 * 
 */
public class ResultSetScan extends Operator {
	private static final long serialVersionUID = 1L;
	protected ResultSet rs;

	protected ResultSetMetaData metadata;

	protected int numCols;

	protected Object obj[];

	protected String sqlQueryString;

	protected boolean delayedExecution = false;

	protected LocalQuery query;

	/**
	 * Constructor that takes the local query and its query plan node to
	 * create a ResultSetScan into the execution plan.
	 * 
	 * @param localQuery
	 *            The query for which this scan gets the result.
	 * @param queryNode
	 *            The node of the query plan.
	 */
	public ResultSetScan( LocalQuery localQuery, LQNode queryNode ) {
		// The result set starts out null and is supplied later through setResultSet; init() waits
		// until it is set.
		rs = null;
		query = localQuery;
		sqlQueryString = query.getSQLQueryString();
		this.queryNode = queryNode;
	}

	/**
	 * Constructor that takes a ResultSet, and builds a Relation based on it
	 * 
	 * @param resultSet The result set to scan
	 */
	public ResultSetScan( ResultSet resultSet ) {
		rs = resultSet;
		// The relation is built right away. With this constructor query stays null, so toString
		// reports the database as "unknown".
		outputRelation = buildOutputRelation();
	}

	/**
	 * Build the output relation from the metadata of the result set.
	 * 
	 * @return The built Relation
	 */
	public Relation buildOutputRelation() {
		// A SQLException is swallowed here. The method then returns whatever outputRelation
		// already held, which may be null.
		try {
			metadata = rs.getMetaData();
			numCols = metadata.getColumnCount();
			obj = new Object[numCols];
			Attribute[] attrs = new Attribute[numCols];

			// Build output Relation
			for ( int i = 1; i <= numCols; i++ ) {
				// JDBC columns are 1-based and the array is 0-based, so column i goes into slot i
				// - 1.
				attrs[i - 1] = new Attribute( metadata.getColumnName( i ), metadata.getColumnType( i ), metadata.getColumnDisplaySize( i ) );
				attrs[i - 1].setScale( metadata.getScale( i ) );
			}
			outputRelation = new Relation( attrs );
		} catch ( SQLException sqle ) {
		}
		return outputRelation;
	}

	/**
	 * Update the output relation from the metadata of the result set.
	 * 
	 * @param relation The Relation to update
	 * @return The updated Relation
	 */
	public Relation updateOutputRelation( Relation relation ) {
		try {
			metadata = rs.getMetaData();
			numCols = metadata.getColumnCount();
			// If the column counts differ, the relation is returned untouched and outputRelation
			// is not replaced.
			if ( relation.getNumAttributes() != numCols )
				return relation;
			
			// Update output Relation
			for ( int i = 1; i <= numCols; i++ ) {
				// Attribute names are kept from the given relation. Only scale, length and type
				// are overwritten from the result set metadata.
				Attribute attribute = relation.getAttribute( i - 1 );
				attribute.setScale( metadata.getScale( i ) );
				attribute.setLength( metadata.getColumnDisplaySize( i ) );
				attribute.setType( metadata.getColumnType( i ) );
			}
			outputRelation = relation;
		} catch ( SQLException sqle ) {
		}
		return relation;
	}

	/**
	 * Set the result set of this ResultSetScan after its creation.
	 * 
	 * @param resultSet The result set to scan
	 */
	public void setResultSet( ResultSet resultSet ) {
		rs = resultSet;
	}

	@Override
	public String getSource() {
		return query.getDatabaseName();
	}

	/**
	 * Return the sql query string
	 * 
	 * @return The sql query string
	 */
	public String getSQLString() {
		return sqlQueryString;
	}

	/**
	 * Set the sql query string.
	 * 
	 * @param sql The sql query string
	 */
	public void setSQLString( String sql ) {
		sqlQueryString = sql;
	}

	/**
	 * Set the delayed execution flag.
	 * 
	 * @param delayed The flag to set
	 */
	public void setDelayedExecution( boolean delayed ) {
		delayedExecution = delayed;
	}

	/**
	 * Return the delayed execution flag.
	 * 
	 * @return The flag setting
	 */
	public boolean getDelayedExecution() {
		return delayedExecution;
	}

	/**
	 * Initialize the ResultSetScan operation, by getting the output relation
	 * of the result set.
	 * 
	 * @throws SQLException
	 */
	@Override
	public void init() throws SQLException {

		// If no result set available, then wait
		// for the query execution thread to fill it
		while ( rs == null ) {
			// join() blocks until the execution thread ends. With no thread the loop only yields
			// and spins. An interrupt is ignored and the loop checks rs again.
			if ( query.getExecutionThread() != null ) {
				try {
					query.getExecutionThread().join();
				} catch ( InterruptedException ex ) {
				}
			} else
				Thread.yield();
			
			// If there is an error message set, terminate
			if ( query != null && query.hasErrorMessage() ) {
				// Checking after every wait lets a failed execution thread end the wait, instead
				// of looping forever while rs stays null.
				throw new SQLException( query.getErrorMessage() );
			}
		}
		
		// If there's no output Relation, build one
		if ( outputRelation == null ) {
			// Unlike buildOutputRelation, this path does not set attribute scale.
			System.out.println("Building output relation");
			try {
				metadata = rs.getMetaData();
				numCols = metadata.getColumnCount();
				obj = new Object[numCols];
				Attribute[] attrs = new Attribute[numCols];
	
				// Build output Relation
				for ( int i = 1; i <= numCols; i++ ) {
					attrs[i - 1] = new Attribute( metadata.getColumnName( i ), metadata.getColumnType( i ), metadata.getColumnDisplaySize( i ) );
				}
				outputRelation = new Relation( attrs );
			} catch ( SQLException sqle ) {
				throw new SQLException( sqle.toString() );
			}

		// Else there is one, so just gather the metadata
		} else {
			try {
				// The existing relation is kept, but metadata must still be loaded, because next()
				// throws when metadata is null.
				metadata = rs.getMetaData();
				numCols = metadata.getColumnCount();
			} catch ( Exception ex ) {
				throw new SQLException( UnityDriver.i18n.getString( "ResultSetScan.ErrorInit" ) + ex );
			}
		}
	}

	/**
	 * Counts rows delivered by next(). It is only used to print diagnostics when the first fetch
	 * finds no rows.
	 */
	private int count = 0;
	/**
	 * Return the result rows, if any, from the result set.
	 * 
	 * @param result
	 *            A Tuple for the return values
	 * @return true if a row was returned, false if none.
	 * @throws SQLException
	 */
	@Override
	public boolean next( Tuple result ) throws SQLException {
		try {
			if ( rs == null ) {
				throw new SQLException("ERROR: No ResultSet created.");
			}
			
			try {
				// A closed result set ends the scan, except for MariaDB result sets
				if ( rs.isClosed() && !rs.getClass().toString().contains( "mariadb" ) )
					return false;
			} catch ( Exception ex ) {
				// A failing closed check is only logged, and the scan goes on to rs.next().
				if ( UnityDriver.DEBUG )
					System.out.println( "ResultSetScan - Error checking if ResultSet is closed: " + ex );
			} catch ( Error ex ) {
				// Errors from the closed check are ignored
			}
			
			if ( !rs.next() ) {
				// Diagnostics are printed only when the result set had no rows at all.
				if ( count == 0 ) {
					System.out.println("Zero results for ResultSet: " + this );
					System.out.println( query );
					System.out.println( rs.getStatement() );
				}
				return false;
			}
			count++;
			
			if (metadata == null) {
				throw new SQLException("ERROR: No metadata created.");
			}
			
			// A new array is made for every row, so an array handed to an earlier tuple is never
			// refilled by a later row.
			numCols = metadata.getColumnCount();
			obj = new Object[numCols];

			// Fill the object array directly from the result set columns
			for ( int i = 1; i <= numCols; i++ ) {
				
				// VARBINARY columns are read as strings
				if ( metadata.getColumnType( i ) == Types.VARBINARY ) {
					obj[i - 1] = rs.getString( i );
				} else {
					obj[i - 1] = rs.getObject( i );
				}
			}
			
			result.setValues( obj );
			result.setRelation( outputRelation );
			
			incrementRowsOut();			
			return true;
			
		} catch ( SQLException sqle ) {
			// Rewrapping keeps only sqle.toString() as the message. The SQLState and cause of the
			// original are not carried over.
			throw new SQLException( sqle.toString() );
		}
	}

	/**
	 * Close the ResultSet and Statement.
	 * 
	 * @throws SQLException
	 */
	@Override
	public void close() throws SQLException {
		try {
			if ( rs != null ) {
				// Under JDBC, closing a Statement also closes its current ResultSet. The result
				// set is closed directly only when it has no statement.
				if ( rs.getStatement() != null )
					rs.getStatement().close();
				else
					rs.close();			
				// Setting rs to null makes a second close() do nothing.
				rs = null;
			}

			if ( UnityDriver.DEBUG )
				System.out.println( "Operation: " + this.toString() + " Rows output: " + rowsOut + " IO bytes: " + IOBytes );
			
		} catch ( SQLException sqle ) {
			throw new SQLException( sqle.toString() );
		}
	}

	/**
	 * Return a String containing a textual description of this scan. Primarily
	 * used for debugging.
	 * 
	 * @return A String describing this result scan.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(250);
		sb.append( getName() );
		sb.append( ": Database=" );
		if ( query == null )
			sb.append( "unknown" );
		else
			sb.append( query.getDatabaseName() );

		if ( sqlQueryString != null )
			sb.append( " ; Query: " + StringFunc.oneLineSQL( sqlQueryString ) );
		
		return sb.toString();
	}
	
	public LocalQuery getQuery() {
		return query;
	}

	/**
	 * Returns a String containing the name of this scan node.  
	 * Primarily used for printing.
	 * 
	 * @return A String containing the name.
	 */
	@Override
	public String getName() {
		return "RESULTSET SCAN";
	}

	/**
	 * Returns a String description of this scan node and its SQL query.  
	 * Primarily used for printing.
	 * 
	 * @return The simplified SQL string
	 */
	@Override
	public String getDescription() {
		// This uses the query's current SQL, not sqlQueryString, so a value set through
		// setSQLString is not reflected here.
		return StringFunc.oneLineSQL(query.getSQLQueryString());
	}

	/**
	 * Return the estimated cost of running this scan.  
	 * 
	 * @return The cost of running this scan.
	 */
	@Override
	public double getCost() {
		// Cost is source cost / 10 + 3000 + 0.4 per IO byte. Example: source cost 20000 and 50000
		// bytes give 2000 + 3000 + 20000 = 25000.
		double sourceQueryCost = queryNode.getCost();
        sourceQueryCost = sourceQueryCost / 10;
		
        double iobytes = getIO();
        
        return sourceQueryCost + 3000 + (iobytes * 0.4);
	}
	

	/**
	 * Return the estimated IO in bytes of running this scan.
	 * 
	 * @return The IO of running this scan.
	 */
	@Override
	public double getIO() {
		// The estimate is rows times tuple size, e.g. 1000 rows of 50 bytes is 50000. The long
		// product is returned as a double.
		long tuples = queryNode.getRows();
		int tupleSize = queryNode.tupleSize();
		
		return tuples * tupleSize;
	}
	
	/**
	 * Return the operator's ResultSet
	 * 
	 * @return The operator's ResultSet
	 */
	public ResultSet getResultSet() {
		return rs;
	}
}
