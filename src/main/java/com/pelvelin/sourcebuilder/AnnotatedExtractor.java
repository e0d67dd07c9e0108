package com.pelvelin.sourcebuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;
import javax.swing.JTextArea;

import unity.annotation.AnnotatedSourceDatabase;
import unity.annotation.AnnotatedSourceField;
import unity.annotation.AnnotatedSourceForeignKey;
import unity.annotation.AnnotatedSourceJoin;
import unity.annotation.AnnotatedSourceKey;
import unity.annotation.AnnotatedSourceTable;
import unity.annotation.SourceField;
import unity.annotation.SourceForeignKey;
import unity.annotation.SourceTable;
import unity.jdbc.UnityDriver;
import unity.mapping.Database;
import unity.mapping.DatabaseMapping;
import unity.util.StringFunc;

/** This class extracts metadata and generates a sourceDB description for
 * Unity from a JDBC data source.
 */
 
public class AnnotatedExtractor
{
	/** The data source */
	protected DatabaseMetaData	dmd;					// Metadata from connection
	protected String			dbName;				// Database name from DMD.getCatalog()
	protected AnnotatedSourceDatabase	db;					// Created data source
	protected Connection        con;
	protected JTextArea			outputBox = null;	// Window for user info
	protected String			dbProduct;			// e.g. "Oracle"
	protected String			dbVersion;			// e.g. "8.2.1"
	protected String			driver;				// e.g. "jdbc.driver.oracle..."
	protected String			url;				// e.g. "jdbc:oracle:thin:@dbhost.example:1521:sample"
	protected char              dbdelimitChar;      // Identifier delimit character from metadata
	
	/** The constant character that all table, column and schema names are to be
	 * delimited with once the data source is extracted.  The DB may not report them that way,
	 * but rather than relying on individual instances of the SourceTable objects
	 * to be modifited, all should be quoted.
	 */
	public static final char unitydelimitChar = '\"';	// Unity supports DB2 style delimiting
    
    protected ExtractStatus     status;			// Provides feedback to caller
	
    /**
     * Starts with a fresh status object, so progress is recorded even if no caller supplied one.
     */
    public AnnotatedExtractor() {
        status = new ExtractStatus();
    }
    
    public AnnotatedExtractor(ExtractStatus stat) {
        status = stat;
    }
        

	/** Takes in a TextArea and sets it as the place for the extractor to
	 * report its status as it runs
	 * @param area the text area where the output will go
	 */
	public void setOutputArea(JTextArea area)
	{
		outputBox = area;
	}

	
	/**
	 * Loads the driver, connects, extracts and closes the connection. Properties, when given, take
	 * precedence over the user and password. A blank user connects with the URL alone.
	 */
	public AnnotatedSourceDatabase extract (String driverName, String url, String user, String password, Properties prop, String unityDBName, String schema, String tableInc, String tableExc, String catalogInc, int statsType)
		throws SQLException
	{
		// Register the driver
		outputMessage ("Registering driver: "+driverName);
		try
		{
			Class.forName(driverName);
		}
		catch (ClassNotFoundException e)
		{
			throw new SQLException (UnityDriver.i18n.getString("AnnotatedExtractor.unableFindDriver") + driverName+UnityDriver.i18n.getString("Exception")+e);
		}
		
		// Connect to the database
		Connection conn;
		outputMessage ("Connecting to database...");
		if (prop != null)
			conn = DriverManager.getConnection (url, prop);
		else
			if ((user == null) || user.equals(""))
				conn = DriverManager.getConnection(url);
			else
				conn = DriverManager.getConnection(url,
											   user, 
											   password);
		outputMessage ("Connection successful.");

		
		// The connection is closed whether extraction returns or fails.
		try {
			return extract (driverName, url, user, password, prop, unityDBName, schema, tableInc, tableExc, statsType, conn, null, catalogInc);
		} finally {
			conn.close();
		}
		
	}    
	
	
    /**
     * Extracts the database description from a DataSource.
     * 
     * @param dataSource the data source that provides the connection
     * @param unityDatabaseName the name used in Unity semantic catalog
     * @param schema an optional schema name or null
     * @param tableInc table include pattern (or blank for all tables)
     * @param tableExc table exclude pattern
     * @param statsType one of: 0="no tuple stats", 1="tuple count only", 2="compute all stats (slow)"
     * 
     * @throws SQLException
     */	
    public AnnotatedSourceDatabase extract(DataSource dataSource, String url, String unityDatabaseName, String schema, String tableInc, String tableExc, int statsType, String catalogInclude) throws SQLException
    {
    	// Driver name, user, password and properties are null here, so the model stores no
    	// credentials or driver class. The connection taken from the data source is closed afterwards.
    	try (Connection con = dataSource.getConnection()) {
    		return extract(null, url, null, null, null, unityDatabaseName, schema, tableInc, tableExc, statsType, con, null, catalogInclude);
    	}

    }	

    /*
     * Extracts the database description using an open connection.
     * 
     */
    public AnnotatedSourceDatabase extract(String driverName, String dburl
    										, String user, String password
                , Properties prop, String unityDatabaseName, String schema
                , String tableInc, String tableExc, int statsType, Connection con, ClassLoader loader, String catalogInclude) throws SQLException {
		try {
			// Extraction fails unless the Unity driver class can be loaded.
			Class.forName("unity.jdbc.UnityDriver");
		} catch (ClassNotFoundException e) {
			throw new SQLException(UnityDriver.i18n.getString("AnnotatedExtractor.unableFindUnityDriver"));
		}
		dmd = con.getMetaData();
        // Only the first character of the driver's identifier quote string is kept, so a
        // multi-character quote string is reduced to its first character.
        dbdelimitChar = dmd.getIdentifierQuoteString().charAt(0);
        
		dbName = con.getCatalog();
        // strip off path delimiters, if present (Access databases)
        if (dbName != null) {
            // The test is > 0, not >= 0, so a name whose only backslash is at position 0 is kept
            // whole. For "C:\data\sales.mdb" the name becomes "sales.mdb".
            int slashIndex = dbName.lastIndexOf("\\");
            if (slashIndex > 0) {
                   // there were path separators, just use the last name
                    dbName = dbName.substring(slashIndex+1);
            }
        }
        
		// The catalog name is delimited with the Unity quote character after the path is stripped,
		// so the quotes wrap only the final name.
		dbName = StringFunc.delimitName(dbName, unitydelimitChar);
        
        String unityDBName = unityDatabaseName;
        // With no Unity name given, the delimited catalog name is used, quotes included.
        if (unityDBName == null) unityDBName = dbName;
		
		dbProduct = dmd.getDatabaseProductName();
		dbVersion = dmd.getDatabaseProductVersion();
		driver = dmd.getDriverName();
		
		// Initialize the source database structure before we work backwards
        // through the objects
        db = new AnnotatedSourceDatabase(unityDBName, dbName, dbProduct, dbVersion, dburl, driver, dbdelimitChar);
        db.setTableInclude(tableInc);
        db.setTableExclude(tableExc); 
        db.setSchema(schema);
        db.setJavaDriverClassName(driverName);
        db.setUserId(user);
        db.setPassword(password);
               
		// Determine the ID number for this database product type
		Database mapping = DatabaseMapping.getDatabase(db);
		int id;
		String name;
		if (mapping == null)
		{
			// The fallback id 1000 is looked up again by id, so mapping is non-null below and
			// mapping.getProperties() can be called.
			id = 1000;
			name = "Unknown.  Using common SQL dialect.";
			mapping = DatabaseMapping.getDatabase(id);
		}
		else
		{
			id = mapping.getDatabaseId();
			name = mapping.getProductName();
		}
		
		
		outputMessage ("\nAuto-generated database id: "+id+" Database name: "+name+"\n");
		db.setDatabaseId (id);
		db.setProperties (mapping.getProperties());
		
		// Fill in the metadata for the tables and columns
		HashMap<String, SourceTable> tablesCreated;
		
		// Products that are not a complete JDBC implementation of DataBaseMetaData spec
		boolean access = false;
		// These indexOf checks are case sensitive. Only product names containing these uppercase
		// fragments (for example "ACCESS") take the Access path.
		if (dbProduct.indexOf ("CCESS") > -1)
			access = true;
		if (dbProduct.indexOf ("XCEL") > -1)
			access = true;
		if (dbProduct.indexOf ("TEXT") > -1)
			access = true;
		// Non-Access products go through the catalog-aware path. The Access path ignores the
		// schema, the include pattern and the catalog filter when listing tables.
		if (!access)
			tablesCreated = createAnnotatedSourceTablesAll (db, mapping, con, schema, tableInc, tableExc, statsType, con, catalogInclude);
		else
			// Microsoft Access has different method to find primary keys
			tablesCreated = createAnnotatedSourceTablesAccess (db, mapping, con, schema, tableInc, tableExc, statsType, con);
		
        
		// Fill in the data source's table hash with the created tables
		db.setSourceTables (tablesCreated);
				
		return db;
   }

    
	
	
	/** Helper method to determine whether or not to send message to live
	 * box in GUI or to print screen
	 * @param message
	 */
	
	
	private void outputMessage(String message) {
		// Messages go to the text area when one is set, otherwise to standard output, and are
		// always recorded in status.
		if (outputBox == null)
			System.out.println(message);
		else
			outputBox.append(message + '\n');
        status.addMessage(message);
	}
	
	/** Builds a map of the data source tables for the data source
	 * @param connection
	 * @throws SQLException
	 */

	 
	public HashMap<String, SourceTable> createAnnotatedSourceTablesAll (AnnotatedSourceDatabase database
										, Database mapping, Connection connection
                                        , String schema, String tableInclude, String tableExc, int statsType, Connection statsConnection, String catalogInclude )
		throws SQLException
    {
        // With no catalog pattern, a single pass is made with a null catalog, which does not
        // narrow the getTables search by catalog.
        if (catalogInclude == null) return createAnnotatedSourceTables (database, mapping, connection
                                        , schema, tableInclude, tableExc, statsType, statsConnection, null);
        HashMap<String, SourceTable> results = new HashMap<String, SourceTable> ();
        DatabaseMetaData dmd = connection.getMetaData();
        // Process each catalog whose name matches the include pattern
        ResultSet catalogRs = dmd.getCatalogs();
        while (catalogRs.next())
        {
            String catname = catalogRs.getString(1);
            // catalogInclude is a Java regular expression matched against the whole catalog name,
            // not a JDBC LIKE pattern.
            if (catname.matches(catalogInclude))
            {
                // Tables from later catalogs replace earlier ones that have the same full name.
                // Joins are built only within each catalog's own map.
                results.putAll(createAnnotatedSourceTables (database, mapping, connection
                                        , schema, tableInclude, tableExc, statsType, statsConnection, catname));
            }
        }
        catalogRs.close();
        return results;
    }
    
    /** Builds a map of the data source tables for the data source
     * @param connection
     * @throws SQLException
     */
    
    
    public HashMap<String, SourceTable> createAnnotatedSourceTables (AnnotatedSourceDatabase database
                                                               , Database mapping, Connection connection
                                                               , String schema, String tableInclude, String tableExc, int statsType, Connection statsConnection, String catalog)
                                                               throws SQLException
    {
        HashMap<String, SourceTable> tables = new HashMap<String, SourceTable> ();
        AnnotatedSourceTable st = null;
        
        // Tables, views and system tables are read, not indexes; H2 2.x reports its tables as BASE TABLE
        String[] tableTypes = {"TABLE","VIEW","SYSTEM_TABLE","BASE TABLE"};
        
        // Set up a table filter; the include pattern is a comma separated list
        String tableInc = tableInclude;
        if ((tableInc == null) || tableInc.equals("")) {
            // "%" is the JDBC LIKE wildcard, so a blank include pattern selects all tables.
            tableInc = "%";
        }
        
        // The exclude pattern is a Java regular expression tested against the whole undelimited
        // table name.
        boolean excludeFilter = (tableExc != null) && !tableExc.equals("");
        
        
        // Setup stuff to extract table column
        
        ResultSet tableRs = null;
        
        // For Unity owned databases run under case sensitivity
        
        boolean caseSensitive = false;
        // Only a mapping whose product name contains "Mongo" switches to case-sensitive naming.
        // This changes how names are delimited and how semantic names are formed below.
        if (mapping.getProductName().contains("Mongo")) caseSensitive = true;
        
        // dmd and db are filled in here when this method is called without extract() having set
        // them first.
        if (dmd == null) dmd = connection.getMetaData();
        if (db == null) db = database;
        
        // Get the tables 
        List<String> items = Arrays.asList(tableInc.split("\\s*,\\s*"));
        
        for (int t = 0; t < items.size(); t++) {
   
            // A first pass only counts the tables that pass the same filters as the main pass, so
            // progress can report a total. The total is reset for each pattern.
            int tcount = 0;
            
            try {
                if (tableRs != null) tableRs.close();
                tableRs = dmd.getTables(catalog, schema, items.get(t), tableTypes);
                
            } catch (SQLException e) {
                outputMessage(e.toString());
                // A failing getTables call ends the whole method. Tables built for earlier
                // patterns are returned without foreign key joins.
                return tables;
            }
            while (tableRs.next())
            {
                String tableName = tableRs.getString(3);
                if (excludeFilter && tableName.matches(tableExc)) continue;
                
                // Exclude Oracle system schemas, but also goofy PostgreSQL n23#$#
                
                String schemaName = tableRs.getString(2);
                // HACK to remove weirdly generated Postgres 'public' schemas
                
                if ((schemaName != null) && schemaName.equalsIgnoreCase("public"))
                    schemaName = null;
                
                // Skip system schemas
                if (mapping.isSystemSchema(schemaName)) continue;
                
                tcount += 1;
            }
            
            status.setTotalTables(tcount);
            
            tcount = 0;
            
            // The tables are queried again because the counting pass has already consumed the
            // first result set.
            tableRs.close();
            tableRs = dmd.getTables(catalog, schema, items.get(t), tableTypes);

            while (tableRs.next())
            {
                String tableName = tableRs.getString(3);
            
                if (excludeFilter && tableName.matches (tableExc)) continue;
                
                // Exclude Oracle system schemas, but also goofy PostgreSQL n23#$#
                
                String schemaName = tableRs.getString (2);
                // HACK to remove weirdly generated Postgres 'public' schemas
                
                if ((schemaName != null) && schemaName.equalsIgnoreCase("public"))
                    schemaName = null;
                
                // Skip system schemas
                if (mapping.isSystemSchema(schemaName)) continue;
                
                status.setProcessedTables(++tcount);
                
                String catalogName = tableRs.getString(1);
                
                String comment     = tableRs.getString(5);
                String dschemaName = null;
                String dtableName = null;
                String dcatalogName = null;
                // Outside the case-sensitive mode, names are delimited with the Unity quote
                // character. The other mode uses StringFunc's default delimiting.
                if (!caseSensitive) {
                    dschemaName = StringFunc.delimitName (schemaName, unitydelimitChar);
                    dtableName = StringFunc.delimitName(tableName, unitydelimitChar);
                    dcatalogName = StringFunc.delimitName(catalogName, unitydelimitChar);
                }
                else {
                    dschemaName = StringFunc.delimitName (schemaName);
                    dtableName = StringFunc.delimitName(tableName);
                    dcatalogName = StringFunc.delimitName(catalogName);               
                }
                    
                st = new AnnotatedSourceTable(dcatalogName, dschemaName, dtableName, comment, null, null);
                st.setParentDatabase(db);
                
                // Check if table already exists
                if (tables.containsKey(st.getFullName()))
                    continue;
                
                outputMessage("Table: "+tableName+"  Schema: "+schemaName+"  Catalog: "+catalogName);
                
                // Create the table's fields
                HashMap<String, SourceField> fields = createFields(catalogName,schemaName,tableName);
                st.setSourceFields(fields);
                
                //get primary key information
                AnnotatedSourceKey pkey = createPrimaryKey(catalogName,schemaName,tableName,fields);
                st.setPrimaryKey(pkey);
                
                dbName = db.getDatabaseName();
                if (!caseSensitive) {
                    st.setSemanticTableName(st.getFullName());
                }
                else {
                    // In case-sensitive mode, the semantic name is just the table name with its
                    // quotes removed and lowercased, for example "Orders" becomes orders.
                    st.setSemanticTableName(StringFunc.undelimitName(st.getTableName(),'"').toLowerCase());
                }
                if (pkey != null) {
                     pkey.setTable(st);
                }
                // Foreign keys are read now, but they are linked to target tables only after every
                // table of this call exists.
                ArrayList<SourceForeignKey> fkeys = createForeignKeys(dbName, catalogName, schemaName, tableName, fields, st);
                st.setForeignKeys(fkeys);
                
                tables.put(st.getFullName(), st);
                
                
                // Store the distinct value counts and number of tuples in the table
                
                // Number of non blob fields
                final int numberofFields = fields.size();
                AnnotatedSourceField[] asfs = new AnnotatedSourceField[numberofFields];
                // statsType 0 skips statistics, 1 counts rows only, and 2 also counts distinct
                // values for each non-blob column.
                final boolean COMPUTE_FIELD_COUNTS = (statsType == 2);
                final boolean COMPUTE_ROW_COUNTS = (statsType >= 1);
                if (COMPUTE_ROW_COUNTS) {
                    final StringBuffer sql = new StringBuffer(500);
                    int count = 0;
                    sql.append("SELECT COUNT(*)");
                    // iterate over fields
                    for (Iterator<SourceField> it = fields.values().iterator(); it.hasNext();)
                    {
                        AnnotatedSourceField asf = (AnnotatedSourceField) it.next();
                        if (!asf.isBlob() && COMPUTE_FIELD_COUNTS)
                        {
                            // Result column 1 is COUNT(*), and the distinct count for asfs[i] is
                            // column i+2. With two non-blob columns a and b, the query is SELECT
                            // COUNT(*),count(distinct a),count(distinct b), giving columns 1, 2
                            // and 3.
                            sql.append(",count(distinct "+ asf.getSQLColumnName() +')');
                            asfs[count++] = asf;
                        }
                    }
                    
                    sql.append("\nFROM " + st.getSQLTableNameWithSchema());
                    
                    Statement stmt = null;
                    try
                    {
                        // Statistics run on statsConnection, which is a separate parameter from the metadata
                        // connection. A failed query is only reported, and the table is kept
                        // without statistics.
                        stmt = statsConnection.createStatement();
                        
                        outputMessage("   "+UnityDriver.i18n.getString("AnnotatedExtractor.computeStats"));
                        outputMessage(sql.toString());
                        
                        ResultSet statsRs = stmt.executeQuery(sql.toString());
                        if (statsRs.next())
                        {
                            if (st != null)
                            	st.setNumTuples(statsRs.getInt(1));
                            
                            for (int i=0; i<count; i++)
                            {
                                asfs[i].setNumDistinctValues(statsRs.getInt(i+2));
                            }
                        }
                    }
                    catch (SQLException e)
                    {
                        outputMessage( "   "+UnityDriver.i18n.getString ("AnnotatedExtractor.errorStats") + e);
                    }
                    finally {
                        if (stmt != null) {
                            stmt.close();
                        }
                    }
                
                // The done message is printed only when row counts were requested, because it sits
                // inside that branch.
                outputMessage(UnityDriver.i18n.getString("AnnotatedExtractor.doneTable") + tableName + '\n');
                }
            }
        }
        // At this point, all of the tables are created.  Now do the descriptions of the
        // join tables and foreign key relationships.
        for (Iterator<SourceTable> it = tables.values().iterator(); it.hasNext();)
        {
            AnnotatedSourceTable sst = (AnnotatedSourceTable) it.next();
            fillForeignKeysAndCreateJoins(sst, tables);
        }
        
        if (tableRs != null)
            tableRs.close();
    
        
        
        return tables;
	}
	
	/** Builds a map of the AnnotatedSourceTables for the database
	 * @param database
	 * @param connection Connection to the database
	 * @throws SQLException
	 */
	public HashMap<String, SourceTable> createAnnotatedSourceTablesAccess (AnnotatedSourceDatabase database
										, Database mapping, Connection connection
                                        , String schema, String tableInclude, String tableExc, int statsType, Connection statsConnection )
		throws SQLException
	{
		// Excel drivers get no table type filter; others only read tables of type "TABLE"
		boolean isExcel = mapping.getProductName().contains("xcel");
		
		HashMap<String, SourceTable> tables = new HashMap<String, SourceTable> ();
		AnnotatedSourceTable st = null;
		String[] tableTypes = null;
		if (!isExcel)
			tableTypes = new String[]{"TABLE"};
		
		String tableInc = tableInclude;
		if ((tableInc == null) || tableInc.equals(""))
			tableInc = "%";
		
		boolean excludeFilter = (tableExc != null) && !tableExc.equals("");
		
		
		// Setup stuff to extract table column
		ResultSet tableRs = dmd.getTables(null, null, "%", tableTypes);
		
		int tcount = 0;
		while (tableRs.next())
		{
			String tableName = tableRs.getString(3);
			if (excludeFilter && tableName.matches(tableExc)) continue;
			
			// Exclude Oracle system schemas, but also goofy PostgreSQL n23#$#
			String schemaName = tableRs.getString(2);
			// HACK to remove weirdly generated Postgres 'public' schemas
			if ((schemaName != null) && schemaName.equalsIgnoreCase("public"))
				schemaName = null;
			
			// Skip system schemas
			if (mapping.isSystemSchema(schemaName)) continue;
			
			tcount += 1;
		}
		status.setTotalTables(tcount);
		
		tcount = 0;
		// The listing is queried again because the counting pass consumed the first result set.
		tableRs.close();
		tableRs = dmd.getTables(null, null, "%", tableTypes);
		while (tableRs.next())
		{
			String baseTableName = tableRs.getString(3);
			// From here on the table name carries Unity quotes. It is used as the map key, the
			// table name and the semantic name.
			String tableName = StringFunc.delimitName (baseTableName, unitydelimitChar);
			if (excludeFilter && baseTableName.matches (tableExc)) continue;
			
			// Exclude Oracle system schemas, but also goofy PostgreSQL n23#$#
			String schemaName = StringFunc.delimitName(tableRs.getString (2), unitydelimitChar);
			// HACK to remove weirdly generated Postgres 'public' schemas
			if ((schemaName != null) && StringFunc.undelimitName(schemaName, unitydelimitChar).equalsIgnoreCase("public"))
				schemaName = null;
			
			// Skip system schemas
			if (mapping.isSystemSchema(StringFunc.undelimitName(schemaName, unitydelimitChar))) continue;
			
			status.setProcessedTables(++tcount);
			
			String catalogName = null;
			String comment     = tableRs.getString(5);
            
			// This name, delimited a second time with the database's own quote character, is used
			// only in the progress message.
			String dtableName = StringFunc.delimitName(tableName, dbdelimitChar);
			
			outputMessage("Processing Table: "+dtableName+"  Schema: "+schemaName+"  Catalog: "+catalogName);
			
			// Create the table's fields
			HashMap<String, SourceField> fields = createFields(catalogName, schemaName, baseTableName);
			
			//get primary key information            
			AnnotatedSourceKey pkey = null;
			// Any failure while reading the primary key is reported, and the table is kept with a
			// null key.
			try {
				pkey = createPrimaryKeyAccess(tableName, fields);
			}
			catch (Exception e) {
				outputMessage("Error extracting primary key: " + e);
			}
			
			// Now create the table
			st = new AnnotatedSourceTable(catalogName, schemaName, tableName, comment, fields, pkey);
			st.setParentDatabase(db);
			// The semantic name is the database name, then the schema if present, then the table,
			// joined by dots.
			if (schemaName == null || schemaName.equals(""))
				st.setSemanticTableName(dbName + '.' + tableName);
			else
				st.setSemanticTableName(dbName + '.' + schemaName + '.' + tableName);
			
			// Unlike the other path, the map key is the delimited table name alone, not the full
			// name.
			tables.put(tableName, st);
         					
			// Store the distinct value counts and number of tuples in the table
			final boolean COMPUTE_FIELD_COUNTS = true;	// currently always true
			
			final StringBuffer sql = new StringBuffer(500);
			int count = 0;
			AnnotatedSourceField asf;
			
			// Number of non blob fields
			final int numberofFields = fields.size();
			AnnotatedSourceField[] asfs = new AnnotatedSourceField[numberofFields];
			
			// Products whose version string contains "3.50" get a plain count(*) in place of each
			// distinct count, so each column's value equals the row count.
			if (dbVersion.indexOf ("3.50") >= 0)
			{
				sql.append("SELECT count(*)");
				// iterate over fields
				for (Iterator<SourceField> it = fields.values().iterator(); it.hasNext();)
				{
					asf = (AnnotatedSourceField) it.next();
					if (!asf.isBlob())
					{
						sql.append(",count(*)");
						asfs[count++] = asf;
					}
				}
				sql.append("\nFROM " + st.getSQLTableNameWithSchema());
			}
			else
			{
				// Each count is a scalar subquery with its own aliases T<n> and Z<n>. For the
				// first column this gives ,(SELECT COUNT(*) FROM (SELECT DISTINCT "a" FROM t) AS
				// T0) AS Z0.
				sql.append("SELECT * FROM");
				String tbName = st.getSQLTableNameWithSchema();
				sql.append(" (SELECT COUNT(*) FROM (SELECT * FROM "+tbName+") AS C) AS X0");
				
				// iterate over fields
				for (Iterator<SourceField> it = fields.values().iterator(); it.hasNext();)
				{
					asf = (AnnotatedSourceField) it.next();
					if (!asf.isBlob())
					{
						if (COMPUTE_FIELD_COUNTS)
							sql.append(",(SELECT COUNT(*) FROM (SELECT DISTINCT "+asf.getSQLColumnName()+" FROM " +tbName+") AS T"+count+") AS Z"+count);
						// count advances for every non-blob field, so asfs[i] matches result
						// column i+2 in both query forms.
						asfs[count++] = asf;
					}
				}
			}
			Statement stmt = null;
			try
			{
				// Statistics use statsConnection. A failure is reported and processing moves on to the next
				// table.
				stmt = statsConnection.createStatement(); 
				
				outputMessage("   " + UnityDriver.i18n.getString ("AnnotatedExtractor.computeStats"));
				outputMessage(sql.toString());
				
				ResultSet statsRs = stmt.executeQuery(sql.toString());
				if (statsRs.next())
				{
					if (st != null)
						st.setNumTuples(statsRs.getInt(1));
					
					for (int i=0; i<count; i++)
					{
						asfs[i].setNumDistinctValues(statsRs.getInt(i+2));
					}
				}
			}
			catch (SQLException e)
			{
				outputMessage("   "+UnityDriver.i18n.getString ("AnnotatedExtractor.errorStats")+e);
			}
			finally
			{
				if(stmt != null)
					stmt.close();
            	
			}
			
			outputMessage(UnityDriver.i18n.getString("AnnotatedExtractor.doneTable") + tableName + '\n');
		}
		
		// At this point, all of the tables are created.  Now do the descriptions of the
		// join tables and foreign key relationships.
		for (Iterator<SourceTable> it = tables.values().iterator(); it.hasNext();)
		{
			AnnotatedSourceTable sst = (AnnotatedSourceTable) it.next();
			fillForeignKeysAndCreateJoins(sst, tables);
		}

        if (tableRs != null)
            tableRs.close();

        
        return tables;
	}

    /*
     * Creates the fields of a table from the column metadata
     * returned by getColumns.
     */
public HashMap<String, SourceField> createFields(String catalogName,String schemaName,String tableName) throws SQLException
{
    // Fields are keyed by the idHashKey of the delimited column name. Other methods must build the
    // same key to find a field.
    HashMap<String, SourceField> fieldsCreated = new HashMap<String, SourceField> ();
    // The catalog narrows the column search, so same-named tables of other catalogs add no columns.
    ResultSet columnRs = dmd.getColumns (catalogName, schemaName, tableName, "%");
    
    while (columnRs.next())
    { 
        // The column positions follow the JDBC getColumns layout: catalog, schema, table and
        // column name at 1 to 4, and data type at 5.
        String catalog = StringFunc.delimitName(columnRs.getString(1), unitydelimitChar);
        String schema = StringFunc.delimitName(columnRs.getString(2), unitydelimitChar);
        String table = StringFunc.delimitName(columnRs.getString(3), unitydelimitChar);
        String column = StringFunc.delimitName(columnRs.getString(4), unitydelimitChar);
        int dataType = columnRs.getInt(5);
        String typeName = columnRs.getString(6);
        int columnSize = columnRs.getInt(7);
        // getInt returns 0 for SQL NULL, so a missing decimal digits or radix value arrives as 0.
        int decimalDigits = columnRs.getInt(9);
        int radix = columnRs.getInt(10);
        int nullable = columnRs.getInt(11);
        String remarks = columnRs.getString(12);
        String columnDefault = columnRs.getString(13);
        // Position 16 is CHAR_OCTET_LENGTH, 17 is ORDINAL_POSITION and 18 is IS_NULLABLE.
        // Positions 8, 14 and 15 are not read.
        int charOctetLength = columnRs.getInt(16);
        int ordinal = columnRs.getInt(17);
        String isNullable = columnRs.getString(18);
        
        AnnotatedSourceField sf = new AnnotatedSourceField(
                catalog, schema, table, column, dataType, typeName, columnSize
                , decimalDigits, radix, nullable, remarks, columnDefault, charOctetLength, ordinal, isNullable);
        
        fieldsCreated.put(StringFunc.idHashKey(new String[]{column}), sf);
    }
    
    columnRs.close();
    
    return fieldsCreated;
    }

/**
 * Builds the primary key from getPrimaryKeys. With no key rows, the result is a key with no fields
 * and an empty name. A driver error returns null.
 */
public AnnotatedSourceKey createPrimaryKey(String catalogName,String schemaName,String tableName, HashMap<String, SourceField> fields) throws SQLException {
    AnnotatedSourceKey pkey = null;
    ResultSet pkRs = null;
    try
    {
        pkRs = dmd.getPrimaryKeys(catalogName, schemaName, tableName);
        String keyName = "";
        
        ArrayList<SourceField> newKey = new ArrayList<SourceField> ();
        while (pkRs.next())
        {
            // Position 4 is COLUMN_NAME and position 6 is PK_NAME. The column name is trimmed
            // before it is looked up.
            String colName = pkRs.getString(4).trim();
            String keynm = pkRs.getString(6);
            // The first row's PK_NAME becomes the name. Every later row appends "_" and its
            // column. With no PK_NAME, the first row gives "PK_<table>_" and later rows append
            // "_<column>".
            if ((keynm != null) && (keyName.length() < 1))
                keyName = keynm;
            else
                if (keyName.equals(""))
                    keyName = "PK_"+tableName+'_';
                else
                    keyName += ('_' + colName);
                
                // Add the field to the key's list of fields
                newKey.add (fields.get(StringFunc.idHashKey(new String[]{colName})));
        }
        pkey = new AnnotatedSourceKey(newKey, 1, keyName);
        
    } catch (SQLException e)
    {
        outputMessage(UnityDriver.i18n.getString ("AnnotatedExtractor.PKError") + e);
        return pkey;
    }
    finally {
        if (pkRs != null) pkRs.close();
    }
    return pkey;

    }
    
    
/**
 * Builds foreign keys from getImportedKeys. Consecutive rows that reference the same table are
 * treated as parts of one multi-column key.
 */
public ArrayList<SourceForeignKey> createForeignKeys(String dbName, String catalogName, String schemaName, String tableName, HashMap<String, SourceField> fields, AnnotatedSourceTable st) throws SQLException {
    ArrayList<SourceForeignKey> fkey = new ArrayList<SourceForeignKey> ();
    ResultSet fkRs = null;
    try
    {
        fkRs = dmd.getImportedKeys(catalogName, schemaName, tableName);
        
        ArrayList<SourceField> key = new ArrayList<SourceField> ();
        String keyName = "";
        String toTblName = "";
        String nextToTableName = "";
        int updateRule = 0;
        int deleteRule = 0;
        int defer = 0;
        ArrayList<String> fkFieldNames = new ArrayList<String>();
        boolean firstPass = true;
        
        while (fkRs.next())
        {
            // Position 3 is PKTABLE_NAME. It is delimited so it can be compared with toTblName,
            // which is delimited the same way.
            nextToTableName = fkRs.getString(3);
            nextToTableName = StringFunc.delimitName(nextToTableName, unitydelimitChar);
            
            // Check to see if we are starting a new key
            if (toTblName.equals(nextToTableName))
            {
                // This is another field in a multi-field foreign key
                
                // Add the field to the key's list of fields
                String fkFieldName = fkRs.getString(8);
                fkFieldName = StringFunc.delimitName(fkFieldName, unitydelimitChar);
                key.add(fields.get(StringFunc.idHashKey(new String[]{fkFieldName})));
                String pkFieldName = fkRs.getString(4);
                pkFieldName = StringFunc.delimitName(pkFieldName, unitydelimitChar);
                fkFieldNames.add(pkFieldName);
            }
            else
            {
                // When the referenced table changes, the key built so far is completed and then
                // the collectors are reset.
                if (!firstPass)
                {
                    // Hit a new foreign key.  Add existing key to table collection
                    // and prepare for fill with new key
                    
                    // The stored target name has the form of getFullName(), from the catalog and schema
                    // exactly as passed in.
                    String fullTableName = StringFunc.idHashKey(new String[]{catalogName, schemaName, toTblName});
                    AnnotatedSourceForeignKey asfk = new AnnotatedSourceForeignKey(st, key, fkFieldNames, keyName, fullTableName);
                    asfk.setUpdateRule(updateRule);
                    asfk.setDeleteRule(deleteRule);
                    asfk.setDeferrability(defer);
                    fkey.add(asfk);
                    key = new ArrayList<SourceField> ();
                    keyName = "";
                    toTblName = "";
                    fkFieldNames = new ArrayList<String>();
                }
                firstPass = false;
                // Positions 10, 11 and 14 are UPDATE_RULE, DELETE_RULE and DEFERRABILITY. They are
                // read from the key's first row, after the previous key has been completed.
                updateRule = fkRs.getInt(10);
                deleteRule = fkRs.getInt(11);
                defer = fkRs.getInt(14);
                
                // Add first part of the foreign key
                String fkFieldName = fkRs.getString(8);
                fkFieldName = StringFunc.delimitName(fkFieldName, unitydelimitChar);
                
                // error check
                if (fkFieldName != null)
                {
                    // Prepare the key lookup for the field
                    String fkLookup = StringFunc.idHashKey(new String[]{fkFieldName});
                    
                    // Get and add the field
                    SourceField sf = fields.get(fkLookup);
                    // A key column missing from the table's fields ends foreign key extraction.
                    // The catch below returns the keys completed so far.
                    if (sf == null)
                    {
                        throw new SQLException (UnityDriver.i18n.getString("AnnotatedExtractor.errorFindField")+fkFieldName);
                    }
                    else
                        key.add(sf);
                    
                    // Find the name of the current foreign key
                    keyName = fkRs.getString(12);
                    if (keyName != null) keyName = keyName.trim();
                    
                    // Find the table that the foreign key points to
                    toTblName = fkRs.getString(3);
                    toTblName = StringFunc.delimitName(toTblName, unitydelimitChar);
                    
                    // Find the foreign key field name in the other table
                    String pkFieldName = fkRs.getString(4);
                    pkFieldName = StringFunc.delimitName(pkFieldName, unitydelimitChar);
                    
                    if (pkFieldName != null) fkFieldNames.add(pkFieldName);
                }
            }
        }
        // The last key is never followed by a row with a different table, so it is completed here.
        if (key.size() > 0)
        {
            // There were fields in a foreign key that have been captured, while toTblName
            // continues to point to final table that contains a foreign key.  Add the
            // final key to the table, since there are no more records to prompt
            // inclusion.
            String fullTableName = StringFunc.idHashKey(new String[]{catalogName, schemaName, toTblName});
            AnnotatedSourceForeignKey asfk = new AnnotatedSourceForeignKey(st, key, fkFieldNames, keyName, fullTableName);
            
            asfk.setUpdateRule(updateRule);
            asfk.setDeleteRule(deleteRule);
            asfk.setDeferrability(defer);
            fkey.add(asfk);
        }
    } catch (SQLException e)
    {
        // On any SQL error, the keys built before the error are returned and the rest are dropped.
        outputMessage(UnityDriver.i18n.getString("AnnotatedExtractor.errorFK") + e);
        return fkey;
    }
    finally {
        if (fkRs != null) fkRs.close();
    }
    return fkey;
    }


/** Goes through the AnnotatedSourceForeignKey structures for the table and then
 * creates the SourceJoin structures that link the given table to other tables.
 * @param st The given table
 * @param tables A collection of all of the other tables in the data source.  Used to find the targets for the foreign keys.
 */
private void fillForeignKeysAndCreateJoins (AnnotatedSourceTable st, HashMap<String, SourceTable> tables)
{
    ArrayList<SourceForeignKey> fkey = st.getForeignKeys();
    if (fkey == null) return;
    
    // Iterate through the foreign keys in the given table
    for (int i=0; i<fkey.size(); i++)
    {
        // Get the foreign key description
        AnnotatedSourceForeignKey fk = (AnnotatedSourceForeignKey) fkey.get(i);
        
        // Look at table that is being specified in the foreign key
        String toTableName = fk.getToTableName();
        
        // List of the fields by name in the foreign key
        ArrayList<String> fieldNames = fk.getFieldNames();
        
        // Get structure for the table pointed to by the key
        AnnotatedSourceTable table = (AnnotatedSourceTable) tables.get(toTableName);
        if (table != null)
        {
            // Set the pointer to the foreign table in the foreign key
            fk.setToSourceTable(table);
            
            // Set the pointer to the foreign key in the foreign table
            fk.setToKey(table.getPrimaryKey());
            
            // Turn the field names into SourceField structures
            ArrayList<SourceField> fields = new ArrayList<SourceField>();
            for (int j=0; j<fieldNames.size(); j++)
            {
                // The referenced column names become field objects of the target table, in key
                // order.
                SourceField sf = table.getField(fieldNames.get(j));
                fields.add(sf);
            }
            
            // Join from the foreign key to the referenced primary key
            String joinName = st.getTableName()+"->"+table.getTableName();
            String reverseJoinName = table.getTableName()+"->"+st.getTableName();
            // The join kinds 3 and 2 are passed through to the join objects as they stand.
            AnnotatedSourceJoin join = new AnnotatedSourceJoin(fk
                                                            , table.getPrimaryKey(), joinName, 3);
            
            // Reverse join from the primary key back to the foreign key
            AnnotatedSourceJoin reverse = new AnnotatedSourceJoin(table.getPrimaryKey()
                                                               , fk, reverseJoinName, 2);
            
            // Each join is set as the other's reverse before both are added. The forward join goes
            // on this table and the reverse join on the target table.
            join.setReverseJoin(reverse);
            st.addJoin(join);
            
            reverse.setReverseJoin(join);
            table.addJoin(reverse);
        }
    }	
}



/* Builds the primary key from the columns of the index named "PrimaryKey"
 * reported by the driver.
 */
public AnnotatedSourceKey createPrimaryKeyAccess(String tableName, HashMap<String, SourceField> fields) throws SQLException {
    String key_colname = null;
    String keyName = null;
    
    ArrayList<SourceField> newKey = new ArrayList<SourceField> ();
    // unique=true limits the rows to unique indexes, and approximate=true lets the driver return
    // cached or approximate statistics. The driver is asked for the table's name without Unity quotes.
    ResultSet rset = dmd.getIndexInfo(null, null, StringFunc.undelimitName(tableName, unitydelimitChar), true, true);
      while (rset.next()) {
      // Position 6 is INDEX_NAME and position 9 is COLUMN_NAME. A table with no such index gets a
      // key with no fields.
      String idx = rset.getString(6);
      if (idx != null && idx.equalsIgnoreCase("PrimaryKey")) {
          key_colname = rset.getString(9).trim();
          newKey.add(fields.get(StringFunc.idHashKey(new String[]{key_colname})));
      }
      }
      rset.close();
      if (keyName == null) keyName = "PK_"+tableName;
    return new AnnotatedSourceKey(newKey, 1, keyName);

    }


/** Exports the auto-created model from a connection and saves it to the
 * given file.
 * @param file
 * @throws IOException
 */
public void exportXML(File file) throws IOException
{
    FileOutputStream to = null;
    PrintWriter pw = null;
    try
    {
        to = new FileOutputStream(file);
        // The writer auto-flushes. Closing it also closes the underlying file stream before the
        // explicit close below.
        pw = new PrintWriter(to, true);
        db.exportXML(pw);
        pw.close();

    }
    catch (IOException e)
    {
        throw e;
    }
        to.close();
}


/** Used to send a description of the extracted source DB straight to a
 * stream instead of a file.
 */

public void exportXML(OutputStream to) throws IOException
{
    PrintWriter pw = null;
    try
    {
        pw = new PrintWriter(to, true);
        db.exportXML(pw);
        pw.close();
        
    }
    catch (IOException e)
    {
        throw e;
    }
}


/**
 * The status object collects every message passed to outputMessage, along with table totals and
 * progress.
 */
public ExtractStatus getStatus() {
    return status;
    }

}
