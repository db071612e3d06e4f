/*
 * Reads and writes a database's catalog over JDBC on behalf of the db2j.s descriptor objects:
 * tables, views, aliases, schemas, triggers, stored statements, jar files, publications and
 * properties. setSelectedDatabase must run first, because it opens con and builds the
 * CatalogStatements registry that every later query goes through. Readers pass a statement name to
 * one of the queryRows overloads. Each overload checks the connection, runs verifyStoredSchema
 * once per instance, gets a prepared statement, binds string parameters, executes it and records
 * timing fields; the caller then turns the rows into descriptors marked saved. Save methods call
 * saveDomain, then query again by name to copy the stored ids back onto the descriptor.
 */
package db2j.ad;

import com.ibm.db2j.database.Database;
import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.types.UUID;
import com.ibm.db2j.util.JDBCDisplayUtil;

import db2j.bx.JarFileEntry;
import db2j.s.StoredStatement;
import db2j.s.PublishedColumnHolder;
import db2j.s.Publication;
import db2j.s.PublishedColumn;
import db2j.s.Table;
import db2j.s.Alias;
import db2j.s.View;
import db2j.s.TableDescriptor;
import db2j.s.PublishedTable;
import db2j.s.Trigger;
import db2j.s.Schema;
import db2j.s.PubTargetDatabaseProperty;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;

/**
 * The fields con, statements, selectedDatabase, userName, password, visualSchemaCreated, the
 * timing counters and the static connectionReset are not declared here, so they come from
 * JdbcDomainConnection; this class fills and reads them.
 */
public class EngineDomainConnection extends JdbcDomainConnection
{	
	
	private static final String COPYRIGHT = "(c) Copyright Example Corp. 2001. All Rights Reserved.";
	/**
	 * Static caches shared by all instances, so each class is looked up by name only on first use.
	 */
	private static Class resultSetContainerClass;
	private static Class resultSetRowClass;
	
	/**
	 * Binding order, as set by executeJarProcedure: install takes the file path, the
	 * schema-qualified name and an int; replace takes the path and the name; remove takes the name
	 * and an int.
	 */
	private static final String INSTALL_JAR_SQL = "call com.ibm.db2j.tools.dbclasses::install_jar(?, ?, ?)";
	private static final String REPLACE_JAR_SQL = "call com.ibm.db2j.tools.dbclasses::replace_jar(?, ?)";
	private static final String REMOVE_JAR_SQL = "call com.ibm.db2j.tools.dbclasses::remove_jar(?, ?)";

	/**
	 * Used only by verifyStoredSchema to find, and if needed create, the sysvisual schema that
	 * holds stored statements.
	 */
	static String CREATE_VISUAL_SCHEMA_SQL = "create schema sysvisual";
	static String VISUAL_SCHEMA_CHECK_SQL = "select schemaName from sys.sysschemas where schemaName='SYSVISUAL'";
	/**
	 * Used by getJarFileSavedName. Like the check query above, it is registered in statements
	 * under its own text as the key.
	 */
	static String JAR_GENERATION_SQL = "select GENERATIONID from SYS.SYSFILES where FILENAME=?";

	public static final String[] cloudscapeTypes = {
	"BIT",
	"BIT VARYING",
	"BLOB",
	"BOOLEAN",
	"CHAR",
	"CLOB",
	"DATE",
	"DECIMAL",
	"DOUBLE PRECISION",
	"FLOAT",
	"INT",
	"LONG BIT VARYING",
	"LONG VARCHAR",
	"LONGINT",
	"NATIONAL CHAR",
	"NATIONAL CHAR VARYING",
	"NATIONAL LONGVARCHAR",
	"REAL",
	"JAVATYPE",
	"SMALLINT",
	"TIME",
	"TIMESTAMP",
	"TINYINT",
	"VARCHAR"
	};

	/**
	 * Boolean.getBoolean is true only when the system property SysVisual.showSQL equals "true",
	 * ignoring case. When it is set, the queryRows overloads echo the statement text, its
	 * parameters and its timings to AppUI.out.
	 */
	boolean showSQL = Boolean.getBoolean("SysVisual.showSQL");
	/**
	 * The first instance loads the class by name into the static cache and later instances reuse
	 * it. A missing class surfaces as NoClassDefFoundError from classForName while the object is
	 * being constructed.
	 */
	Class resultSetContainer = resultSetContainerClass != null ? resultSetContainerClass : (resultSetContainerClass = classForName("db2j.ad.k"));
	Class resultSetRow = resultSetRowClass != null ? resultSetRowClass : (resultSetRowClass = classForName("db2j.ad.a"));
	/**
	 * Per-instance guard so the schema check in verifyStoredSchema runs once. It is set even when
	 * the check fails, so the check is never retried on this object.
	 */
	boolean sysVisualVerified = false;


	/**
	 * Runs DatabaseOfConn with no parameter and reads column 1 of the first row as a Database. A
	 * missing row, a failed cast or any other exception all give null.
	 */
	public UUID getDatabaseUUID()
	{
		UUID s = null;
		try {
			a row = queryRows("DatabaseOfConn", (String) null).getRow(0);
			if (row == null)
				return null;

			Database db = (Database) row.getObject(1);
			s = db.getId();

		} catch (Exception e) {
			return null;
		}	

		return s;
	}

	public void shutDownSelectedDB()
	{

		boolean loadedDriver = false;
		try {
			
			// getDriver throws SQLException when no registered driver accepts the URL, so the
			// shutdown below is tried only when a driver is loaded.
			DriverManager.getDriver(selectedDatabase.connSource.getBaseURL());
			loadedDriver = true;
		
		} catch (SQLException e1) {
			loadedDriver = false;
		}

		if (loadedDriver) {

			try {

				// The URL is the base URL plus the database name plus ";shutdown=true". For
				// example, base "jdbc:db2j:" and name "sample" give
				// "jdbc:db2j:sample;shutdown=true".
				DriverManager.getConnection(selectedDatabase.connSource.getBaseURL() + selectedDatabase.getName() + ";" + "shutdown=true", userName, password);

			} catch (SQLException ex) {

				// Only a SQLException marks the database as shut down. A normal return leaves
				// isShutdown unchanged, and other exceptions just print a stack trace.
				selectedDatabase.isShutdown = true;

			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}
	}


	/**
	 * Shuts down the whole engine through a URL with no database name. The static connectionReset
	 * flag makes repeat calls return at once until setSelectedDatabase clears it again.
	 */
	public static void shutdown() 
	{
		if (connectionReset) 
			return;


		boolean loadedDriver = false;
		try {
			DriverManager.getDriver("jdbc:db2j:");
			loadedDriver = true;

		} catch (SQLException ex) {
			loadedDriver = false;
		}

		if (loadedDriver) {
			AppUI.out.println(AppUI.getTextMessage("CV_ExitPleaWait"));

			try {
				// A SQLException from the shutdown request is ignored, and the closing message
				// prints either way.
				DriverManager.getConnection("jdbc:db2j:;" + "shutdown=true");

			} catch (SQLException ex) {
			}

			AppUI.out.println(AppUI.getTextMessage("CV_ShutDownCompThanYou"));
		}
		// Set even when no driver was loaded, so a later call is skipped in that case too.
		connectionReset = true;
	}	

	public EngineDomainConnection()
	{
		product = PRODUCT_CLOUDSCAPE;
		// Double quotes are the identifier quote string, so delimited names built elsewhere are
		// wrapped in ".
		cachedIdentifierQuoteString = "\"";
	}

	/**
	 * Order matters here: store the credentials, load the driver class, reject a shutdown
	 * attribute, open con, clear connectionReset, turn autocommit on, and only then build
	 * CatalogStatements on the new con. Every later query depends on the statements object built
	 * last.
	 */
	public void setSelectedDatabase(db2j.s.Database database) throws Exception
	{
		selectedDatabase = database;
		userName = db2j.cp.Handler.getUserName();
		password = db2j.cp.Handler.getPassword();

		urlString = database.connectionURL;
		driverString = database.connSource.getDriver();

		if (driverString != null) {
			Class.forName(driverString);
		}
		// Don't allow user to issue shutdown on the connection url
		if (urlString.toLowerCase(Locale.ENGLISH).indexOf(";shutdown=true") != -1) {
			// The line separator is passed as a message argument. It falls back to "\n" when the
			// property is missing or empty.
			String lineSeparator = System.getProperty("line.separator");
			if (lineSeparator == null || lineSeparator.length() == 0)
				lineSeparator = "\n";
			throw new Exception(AppUI.getTextMessage("CV_DoNotIssu0OnConnUrl1",
							";shutdown=true", lineSeparator));
		}

		if (showSQL) {
			AppUI.out.println(AppUI.getTextMessage("CV_Url0", urlString));
			AppUI.out.println(AppUI.getTextMessage("CV_Driv0", driverString));
		}
		boolean createConnection = false;

		// For the network driver the database name and any extra attributes are quoted together
		// after the URL prefix. For example, name "sample" and attributes "create=true" give
		// prefix + "\"sample;create=true\"".
		if (db2j.cp.g.DRIVER_CL_NET.equals(driverString)) {
			// Network server connection: the database name and attributes are quoted in the URL
			String dbName = database.getName();
			Properties properties = new Properties();
			// Credentials go into the Properties only when a non-empty user name is set; otherwise
			// the connection is opened with empty Properties.
			if (userName != null && userName.length() > 0) {
				properties.put("user", userName);
				properties.put("password", password);
			}
			String attrs = db2j.cp.Handler.getAttributes();
			if (attrs != null && attrs.length() > 0)
				attrs = new StringBuffer(";").append(attrs).toString();
			else
				attrs = "";
			con = DriverManager.getConnection(
						db2j.cp.Handler.getFullURLPrefix() + 
						"\"" + dbName + attrs + "\"",
						properties);
			createConnection = true;
		}

		// Every other driver connects with the stored connectionURL and the user name and password
		// passed directly.
		if (!createConnection)
			con = DriverManager.getConnection(urlString, userName, password);

		// Clearing the static flag lets a later static shutdown() run again after a new
		// connection.
		if (connectionReset) 
			connectionReset = false;
		this.setAutoCommit(true);

		// The statement registry is bound to this con, so it has to be rebuilt each time a new
		// connection is opened.
		statements = new CatalogStatements(con);
	}

	/**
	 * saveDomain runs first so the row exists. The query by table name and schema name then copies
	 * the generated domain id and schema id back onto the descriptor.
	 */
	public void saveTable(Table table) throws Exception
	{
		saveDomain(table);
		resetDomainAfterSave(table, "TableByTableNameAndSchemaName");

	}
	public void saveTrigger(Trigger trigger) throws Exception
	{
		saveDomain(trigger);
		resetTrigger(trigger, "TriggerByTriggerName");
	}
	/**
	 * Same as the two-argument form, except that failures are printed as a stack trace instead of
	 * thrown.
	 */
	public void resetTrigger(Trigger trigger)
	{
		try{
			resetTrigger(trigger, "TriggerByTriggerName");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Looks the trigger up by name alone and passes each row to setFieldsFromQuery. When several
	 * rows match, the last one's values win.
	 */
	public void resetTrigger(Trigger trigger, String query) throws Exception
	{
		try
		{

			k trig = queryRows(query, trigger.getName());
			Enumeration rows = trig.getRows();
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				trigger.setFieldsFromQuery(row);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * Binds the descriptor's name as parameter 1 and its schema name as parameter 2. It copies the
	 * domainid and schemaid columns and marks the descriptor saved. With no matching row the
	 * descriptor keeps its current ids and status; with several rows the last one wins.
	 */
	public void resetDomainAfterSave(db2j.s.BaseDescriptor domain, String query) throws Exception
	{
		try
		{
			k table = null;

			table = queryRows(query, domain.getName(), domain.getSchemaName());
			Enumeration rows = table.getRows();
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				domain.setId((String) row.getObject("domainid"));
				domain.setSchemaId((String) row.getObject("schemaid"));
				domain.setStatusSaved();
			}
		} catch (Exception e) {
			throw e;
		}
	}
    /**
     * Schemas have no owning schema, so the lookup binds only the name and copies only domainid.
     */
    public void resetSchemaAfterSave(Schema domain, String query) throws Exception
    {
        try
        {
            k table = null;

            table = queryRows(query, domain.getName());
            Enumeration rows = table.getRows();
            while (rows.hasMoreElements()) {

                a row = (a) rows.nextElement();
                domain.setId((String) row.getObject("domainid"));
                domain.setStatusSaved();
            }
        } catch (Exception e) {
            throw e;
        }
    }
	public void saveView(View view) throws Exception
	{

		saveDomain(view);
		resetDomainAfterSave(view, "ViewByViewNameAndSchemaName");
	}
    public void saveSchema(Schema schema) throws Exception
    {
        saveDomain(schema);
        resetSchemaAfterSave(schema, "SchemaByName");
    }

	public void saveAlias(Alias view) throws Exception
	{

		saveDomain(view);
		resetDomainAfterSave(view, "AliasBySchemaNameAndAliasName");
	}

	/**
	 * Runs every changed property in one transaction by turning autocommit off. Unchanged
	 * properties are skipped. On any failure it rolls back, restores autocommit and rethrows.
	 */
	public boolean saveDatabaseProps(Vector changedDbProps) throws Exception
	{
		Enumeration propsEnum = changedDbProps.elements();

		try {
			con.setAutoCommit(false);

			Vector statementVector = new Vector();
			while (propsEnum.hasMoreElements()) {
				db2j.s.DatabaseProperty s = (db2j.s.DatabaseProperty) propsEnum.nextElement();
				if (!s.isChanged())
					continue;

				// A publication-target property whose old value needs dropping has its drop
				// statement handed to getContainer before the new value is written.
				if (s instanceof PubTargetDatabaseProperty) {
					db2j.s.DatabaseProperty dbProp = s;
					if (dbProp.needsDrop()) {	// delete old value
						String dropSql = s.getDropString();
						getContainer(dropSql);
					}
				}

				// add new property
				if (!s.getQueryString().equals("")) {
					String statement = s.getQueryString();
					getContainer(statement);
				}
				statementVector.addElement(s);
			}	
			// Statuses are set in a second pass, only after every statement has run, so a failure
			// partway through leaves every property's status as it was.
			propsEnum = statementVector.elements();

			while (propsEnum.hasMoreElements()) 
				((db2j.s.DatabaseProperty) propsEnum.nextElement()).setStatusSaved();

			con.commit();
			this.setAutoCommitAndHandle(true);
			return true;

		} catch (Exception e) {
			rollback();
			setAutoCommitAndHandle(true);
			throw e;
		}
	}

	/**
	 * Works like resetDomainAfterSave, but reads the publication row by position: column 2 is the
	 * publication id and column 1 is the schema id.
	 */
	public void savePublication(Publication domain) throws Exception
	{
		try
		{
			saveDomain(domain);
			k pubs = queryRows("PublicationByPublicationNameAndSchemaName", domain.getName(), domain.getSchemaName());
			Enumeration rows = pubs.getRows();
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				domain.setId((String) row.getObject(2));
				domain.setSchemaId((String) row.getObject(1));
				domain.setStatusSaved();
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Installs the jar through the stored procedure, then looks it up by schema name and file name
	 * to pick up its ids. Procedure errors are shown rather than thrown, so the lookup still runs
	 * after a failed install.
	 */
	public void saveJarFile(db2j.s.JarFile jarFile) throws Exception
	{
		executeJarProcedure(INSTALL_JAR_SQL, jarFile.getSchemaName(), jarFile.getDelimitedName(), jarFile.getFilePath());
		resetDomainAfterSave(jarFile, "JarFilesBySchemaNameAndFileName");
	}

	/**
	 * Replacing keeps the jar's identity, so no id refresh follows.
	 */
	public void replaceJarFile(db2j.s.JarFile jarFile) throws Exception
	{
		executeJarProcedure(REPLACE_JAR_SQL, jarFile.getSchemaName(), jarFile.getDelimitedName(), jarFile.getFilePath());
	}


	public void deleteJarFile(db2j.s.JarFile jarFile) throws Exception
	{
		// Passing a null path makes executeJarProcedure bind the qualified name as parameter 1,
		// which matches the two-parameter remove call.
		executeJarProcedure(REMOVE_JAR_SQL, jarFile.getSchemaName(), jarFile.getDelimitedName(), null);
	}

	/**
	 * Registers the SQL under its own text as the key the first time it is used. It then binds the
	 * path, if one is given, the qualified name and any trailing int.
	 */
	private void executeJarProcedure(String sql, String schemaName, String delimitedName, String filePath) throws Exception
	{
		if (!statements.hasStoredStatement(sql)) {
			statements.addStatement(sql, sql);
		}

		PreparedStatement newStatement = null;
		try {
			newStatement = statements.getPreparedStatement(sql);
			if (filePath != null)
				newStatement.setString(1, filePath);
			// The qualified name is the schema name, a dot and the delimited name, for example APP
			// and "MyJar" give APP."MyJar". It is parameter 2 when a path comes first, otherwise
			// parameter 1.
			newStatement.setString(filePath == null ? 1 : 2, (new StringBuffer()).append(schemaName).append(".").append(delimitedName).toString());

			// Only install and remove take a trailing int, set to 0 at position 3 and position 2;
			// replace has no third parameter.
			if (INSTALL_JAR_SQL.equals(sql)) {
				newStatement.setInt(3, 0);
			} else if (REMOVE_JAR_SQL.equals(sql)) {
				newStatement.setInt(2, 0);
			}

			newStatement.executeUpdate();
		}
		catch (Exception e) {
			// Errors are printed to AppUI.out and not rethrown, even though the method declares
			// Exception.
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
	}

	public void saveStoredStatement(StoredStatement s) throws Exception
	{
		saveDomain(s);
		resetDomainAfterSave(s, "StatementByStatementNameAndSchemaName");
	}

	public static String fixHost(String url)
	{
		return fixString(url, "localhost");
	}

	public static String fixPort(String url)
	{
		return fixString(url, "7001");
	}

	/**
	 * Returns def for null or empty input and the input unchanged otherwise. For example,
	 * fixString("", "localhost") gives "localhost" and fixString("db1", "localhost") gives "db1".
	 */
	public static String fixString(String url, String def)
	{
		if (url == null)
			return def;
		if (url.length() == 0)
			return def;
		return url;
	}

	/**
	 * Loads the named driver, builds a listing URL for that driver kind and asks the driver for
	 * its property info. It returns the databaseName choices, passed with the heading "Databases"
	 * to a new k. It returns null when the driver gives no info, has no databaseName entry, or
	 * that entry has neither choices nor a value.
	 */
	public static k getDatabaseList(String driver, String url, String port) throws Exception
	{
		try {
			Class.forName(driver);

			if (driver.equals(db2j.cp.g.DRIVER_CL)) {
				url = db2j.cp.g.URL_PREFIX_CL;
			}
			else if (driver.equals(db2j.cp.g.DRIVER_CL_NET)) {
				url = (new StringBuffer()).append("jdbc:db2j:net://").
					append(fixHost(url)).append(":").
					append(fixString(port, db2j.cp.g.CL_NET_PORT)).append("/").toString();
			}
			else if (driver.equals(db2j.cp.g.DRIVER_CL_WEBLOGIC)) {
				url = (new StringBuffer()).append("jdbc:db2j:weblogic://").append(fixHost(url)).
					append(":").append(fixPort(port)).append("/").toString();
			}
			else if (driver.equals(db2j.cp.g.DRIVER_WEBLOGIC_T3)) {
				url = (new StringBuffer()).append("jdbc:weblogic:t3?weblogic.t3.serverURL=t3://").
					append(fixHost(url)).append(":").append(fixPort(port)).
					append("&weblogic.t3.driverClassName=com.ibm.db2j.jdbc.DB2jDriver").
					append("&weblogic.t3.driverURL=jdbc:db2j:JBMSServerExample").toString();
			}
			else {
				// Any other driver name falls back to loading DRIVER_CL and listing through its
				// URL prefix.
				Class.forName(db2j.cp.g.DRIVER_CL);
				url = db2j.cp.g.URL_PREFIX_CL;
			}

			Driver driverCl = DriverManager.getDriver(url);

			// Passing null Properties asks for the driver's default property info for the URL.
			DriverPropertyInfo propInfos[] = driverCl.getPropertyInfo(url,
					null);
			if (propInfos == null)
				return null;
			if (propInfos.length == 0)
				return null;

			for (int i = 0; i < propInfos.length; i++) {
				if (propInfos[i].name.equals("databaseName")) {
					String databaseNames[] = null;
					// A list of choices is preferred. A single value becomes a one-element array.
					if (propInfos[i].choices != null)
						databaseNames = propInfos[i].choices;
					else if (propInfos[i].value != null) {
						databaseNames = new String[1];
						databaseNames[0] = propInfos[i].value;
					}
					else
						return null;
					return new k(databaseNames, "Databases");
				}
			}

			return null;
		} catch (Exception e) {
			throw e;
		}
	}

	
	/**
	 * Each row becomes a Publication that is registered with selectedDatabase and marked saved.
	 * The vector starts at the row count and grows by one.
	 */
	public Vector getPublications()
	{
		k pubs = queryRows("Publications");
		Enumeration rows = pubs.getRows();
		Vector publications = new Vector(pubs.getRowCount(), 1);

		Publication p = null;
		while (rows.hasMoreElements()) {

			a row = (a) rows.nextElement();
			p = new Publication(row);
			selectedDatabase.addPublication(p);
			p.setStatusSaved();
			publications.addElement(p);
		}
		return publications;
	}

	/**
	 * The holder id is bound first and the publication id second. Column 3 holds the column's
	 * Integer position, which is looked up in the underlying TableDescriptor. On error the result
	 * is an empty vector.
	 */
	public Vector getPubColumnHolderColumns(PublishedColumnHolder pubCH)
	{
		TableDescriptor realCH = pubCH.getColumnHolder();

		try {
			k cols = queryRows("PubColumnsByPublicationIdAndTableId", pubCH.getId(), pubCH.getPublication().getId());
			Enumeration rows = cols.getRows();
			Vector columns = new Vector(cols.getRowCount(), 1);

			db2j.s.ColumnDescriptor col = null;
			PublishedColumn pubcol = null;
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				int pos = ((Integer) row.getObject(3)).intValue();
				col = realCH.getColumn(pos);	

				pubcol = new PublishedColumn(pubCH);
				pubcol.setStatusSaved();
				pubcol.setColumn(col);
				columns.addElement(pubcol);
			}
			return columns;
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return new Vector(1, 1);
	}

	/**
	 * Each row's tableid is resolved through selectedDatabase. A null restriction becomes "" and
	 * is stored both on the publication and on the PublishedTable. The publication's whole table
	 * list is returned even after an error, so rows added before the error stay.
	 */
	public Vector getPublicationTables(Publication pub)
	{
		try {
			k tables = queryRows("PubTablesByPublicationId", pub.getId());
			Enumeration rows = tables.getRows();

			PublishedTable pubTable = null;
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				String id = (String) row.getObject("tableid");
				Table table = selectedDatabase.getTableForId(id);
				pubTable = pub.addTable(table);
				pubTable.setStatusSaved();
				String where = (String) row.getObject("restriction");
				if (where == null)
					where = "";
				pub.addTableWhere(table, where);
				pubTable.setWhere(where);
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return pub.getTables();
	}

	/**
	 * Resolves each itemid through selectedDatabase, adds the view to the publication and marks it
	 * saved. It returns the publication's full view list.
	 */
	public Vector getPublicationViews(Publication pub)
	{
		try {
			k items = queryRows("PubViewsByPublicationId", pub.getId());
			Enumeration rows = items.getRows();

			db2j.s.Descriptor cs = null;
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				String id = (String) row.getObject("itemid");
				View view = selectedDatabase.getViewForId(id);
				cs = pub.addView(view);
				cs.setStatusSaved();
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return pub.getViews();
	}

	/**
	 * Unlike getColumns, each ColumnDescriptor is built straight from the row, is not marked saved
	 * and is not added to the view.
	 */
	public Vector getViewColumns(View view)
	{
		try {
			k cols = queryRows("ColumnsByTableId", view.getId());

			Enumeration rows = cols.getRows();
			Vector columns = new Vector(cols.getRowCount(), 1);

			db2j.s.ColumnDescriptor col = null;
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				col = new db2j.s.ColumnDescriptor(row, view);
				columns.addElement(col);
			}
			return columns;
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return new Vector(1, 1);
	}

	/**
	 * Resolves each itemid to an Alias already loaded in selectedDatabase, adds it to the
	 * publication and marks it saved.
	 */
	public Vector getPublicationAliases(Publication pub)
	{
		try {
			k items = queryRows("PubAliasesByPublicationId", pub.getId());
			Enumeration rows = items.getRows();
			db2j.s.Descriptor cs = null;
			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();
				String id = (String) row.getObject("itemid");
				Alias alias = selectedDatabase.getAliasForId(id);
				cs = pub.addAlias(alias);
				cs.setStatusSaved();
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return pub.getAliases();
	}

	/**
	 * Each parameter row becomes a saved ColumnDescriptor owned by the publication.
	 */
	public Vector getPublicationParameters(Publication pub)
	{
		try {
			k items = queryRows("PubParamsByPublicationId", pub.getId());
			Enumeration rows = items.getRows();
			db2j.s.ColumnDescriptor cs = null;

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();
				cs = new db2j.s.ColumnDescriptor(row, pub);
				cs.setStatusSaved();
				pub.addParameter(cs);
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return pub.getParameters();
	}

	/**
	 * Views built here are parented to the database's views group but are not marked saved, unlike
	 * the views from getColumnHolders.
	 */
	public Vector getViews()
	{
		k table = queryRows("Views");
		Enumeration rows = table.getRows();
		Vector views = new Vector(table.getRowCount(), 1);
		db2j.s.Descriptor view = null;
		while (rows.hasMoreElements()) {

			a row = (a) rows.nextElement();
			view = buildView(row);
			view.setParent(selectedDatabase.getViewsGroup());
			views.addElement(view);
		}
		return views;
	}

	/**
	 * Stores column 1 as the view's definition. With several rows the last one wins; with none the
	 * view is untouched and "" is returned.
	 */
	public String getViewDefinition(View view)
	{
		k table = queryRows("ViewDefByTableId", view.getId());
		Enumeration rows = table.getRows();
		String def = "";

		while (rows.hasMoreElements()) 	{

			a row = (a) rows.nextElement();
			def = (String) row.getObject(1);
			view.setDefinition(def);
		}
		return def;
	}

	/**
	 * Unlike most readers here, a failure gives null rather than an empty vector.
	 */
	public Vector getAliases()
	{
		try
		{
			k table = queryRows("MethodAliases");
			Enumeration rows = table.getRows();
			Vector aliases = new Vector(table.getRowCount(), 1);
			db2j.s.Descriptor alias = null;
			while (rows.hasMoreElements()) {

				a row = (a) rows.nextElement();
				alias = buildAlias(row);
				alias.setStatusSaved();
				aliases.addElement(alias);
			}
			return aliases;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each schema row is built through buildSchema and marked saved.
	 */
	public Vector getSchemas()
	{
		k table = queryRows("Schemas");
		Enumeration rows = table.getRows();
		Vector schemas = new Vector(table.getRowCount(), 1);

		db2j.s.Descriptor schema = null;
		while (rows.hasMoreElements()) {

			a row = (a) rows.nextElement();
			schema = buildSchema(row);
			schema.setStatusSaved();
			schemas.addElement(schema);
		}
		return schemas;
	}

	/**
	 * Column 4 holds a type code. "V" rows become views and "T" rows become tables. Any other code
	 * becomes a table only when showSystemTables is on. For example, code "S" is skipped when it
	 * is off. The result is a two-element array holding tables first and views second.
	 */
	public Vector[] getColumnHolders()
	{
		k tables = queryRows("TablesAndViews");

		Vector tbls = new Vector();
		Vector views = new Vector();

		Enumeration rows = tables.getRows();

		db2j.s.Descriptor table = null;

		while (rows.hasMoreElements()) {

			a row = (a) rows.nextElement();
			String type = (String) row.getObject(4);
			if (type.equals("V")) {
				table = buildView(row);
				views.addElement(table);
				table.setStatusSaved();
			}
			else if (type.equals("T") || selectedDatabase.getShowSystemTables()) {
				table = buildTable(row);
				tbls.addElement(table);
				table.setStatusSaved();
			}
		}

		return new Vector[] {tbls, views};
	}

	/**
	 * Each column is marked saved and added both to the table and to the returned vector.
	 */
	public Vector getColumns(TableDescriptor table)
	{
		k cols = queryRows("ColumnsByTableId", table.getId());

		Enumeration rows = cols.getRows();
		Vector columns = new Vector(cols.getRowCount(), 1);

		db2j.s.ColumnDescriptor col = null;
		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			col = buildColumn(row, table);
			col.setStatusSaved();
			table.addColumn(col);
			columns.addElement(col);
		}
		return columns;
	}

	public Vector getKeyNames()
	{
		k ks = queryRows("Keys");
		Enumeration rows = ks.getRows();
		// The capacity is twice the first query's row count, an estimate for both queries' names
		// together. Key names come first, then foreign key constraint names.
		Vector names = new Vector(ks.getRowCount() + ks.getRowCount());
		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			names.addElement(row.getObject("keyName"));
		}

		ks = queryRows("ForeignKeys");
		Enumeration fkRows = ks.getRows();
		while (fkRows.hasMoreElements()) {
			a row = (a) fkRows.nextElement();
			names.addElement(row.getObject("constraintName"));
		}

		return names;
	}

	/**
	 * Stores the rows in the inherited sysTablesContainer field as well as returning them.
	 */
	public k getSysTablesContainer()
	{
		sysTablesContainer = queryRows("Tables");
		return sysTablesContainer;
	}

	/**
	 * Returns null only if queryRows itself throws; query errors inside queryRows already produce
	 * empty rows.
	 */
	protected k getIndexesContainer(String tableId)
	{
		k indexes = null;
		try {
			indexes = queryRows("IndexesByTableId", tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return indexes;
	}
	/**
	 * buildIndexFromRow works on the table, and the table's own index list is what gets returned.
	 */
	public Vector getIndexes(Table table)
	{
		k indexes = getIndexesContainer(table.getId());
		Enumeration rows = indexes.getRows();

		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			buildIndexFromRow(row, table).setStatusSaved();
		}
		return table.getIndexes();
	}
	
	/**
	 * For a network base URL, column 1 is a string of comma-separated key=value pairs whose first
	 * and last characters are skipped. In that case the pairs from every row add up in one map;
	 * otherwise the last row's Properties object replaces the map.
	 */
	public Properties getIndexProperties(String schemaName, String indexName) 
	{
		Properties properties = new Properties();
		k indexProps = getIndexPropertiesContainer(schemaName, indexName);
		Enumeration rows = indexProps.getRows();

		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();

			Object[] objects = row.getRowObjects();
			if (selectedDatabase.connSource != null && 
				selectedDatabase.connSource.getBaseURL() != null)
			{
				String propertyVal = null;
				if (selectedDatabase.connSource.getBaseURL().startsWith(db2j.cp.g.URL_PREFIX_CL_NET))
				{
					// the table is in the format <,x=y...>
					propertyVal = (String) objects[0];
					int c = -1;
					int equ = -1;
					int start = 1;
					
					// Trace for "{a=1,b=2}": the comma at 4 gives key "a=1" and start moves to 5.
					// No comma follows, and 5 < 8, so the tail substring(5, 8) gives "b=2".
					c = propertyVal.indexOf(',', 1);				
					while (c != -1)
					{
						String key = propertyVal.substring(start, c);
						start = c + 1;
						c = propertyVal.indexOf(',', start);
						
						equ = key.indexOf('=');
						properties.put(key.substring(0, equ), key.substring(equ + 1));
					}				
					//We might not have parsed the last element yet....
					if (start < propertyVal.length() - 1)
					{
						// Picks up the last pair, or the only pair when there is no comma. For
						// example, "{a=1}" gives substring(1, 4) = "a=1".
						String key = propertyVal.substring(start, propertyVal.length() - 1);
						equ = key.indexOf('=');
						properties.put(key.substring(0, equ), key.substring(equ + 1));
					}
				}
				else
					properties = (Properties) objects[0];
			}
			else 
				properties = (Properties) objects[0];
		}
		return properties;
	}

	public k getIndexPropertiesContainer(String schemaName, 
										String indexName)
	{
		k indexProps = null;
		try {
			indexProps = queryRows("IndexPropertiesBySchemaNameAndIndexName", 
								   schemaName, indexName);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return indexProps;		
	}


	/**
	 * Same parse as getIndexProperties, keyed on the table's schema name and table name. A null
	 * container or a null base URL gives an empty map or the cast branch.
	 */
	public Properties getTableProperties(Table table)
	{
		Properties properties = new Properties();
		k tableProps = getTablePropertiesContainer(table.getSchemaName(), table.getName());
		if (tableProps == null) {
			return new Properties();
		}
		Enumeration rows = tableProps.getRows();

		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();

			Object[] objects = row.getRowObjects();

			String baseURL = null;
			if (selectedDatabase.connSource !=null)
			baseURL = selectedDatabase.connSource.getBaseURL();
			if (baseURL != null && baseURL.startsWith(db2j.cp.g.URL_PREFIX_CL_NET)) 
			{
				// the table is in the format <,x=y...>
				String propertyVal = (String) objects[0];
				int c = -1;
				int equ = -1;
				int start = 1;
				
				c = propertyVal.indexOf(',', 1);				
				while (c != -1)
				{
					String key = propertyVal.substring(start, c);
					start = c + 1;
					c = propertyVal.indexOf(',', start);
					
					equ = key.indexOf('=');
					properties.put(key.substring(0, equ), key.substring(equ + 1));
				}				
				//We might not have parsed the last element yet....
				if (start < propertyVal.length() - 1)
				{
					String key = propertyVal.substring(start, propertyVal.length() - 1);
					equ = key.indexOf('=');
					properties.put(key.substring(0, equ), key.substring(equ + 1));
				}
			}
			else 
				properties = (Properties) objects[0];
		}
		return properties;
	}

	public k getTablePropertiesContainer(String schemaName, String tableName)
	{
		k tableProps = null;
		try {
			tableProps = queryRows("TablePropertiesBySchemaNameAndTableName", 
								   schemaName, tableName);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return tableProps;
	}

	protected k getKeysContainer(String tableId)
	{
		k keys = null;
		try {
			keys = queryRows("KeysByTableId", tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return keys;
	}

	/**
	 * Builds primary and unique keys first, then foreign keys, and returns the table's own key
	 * list.
	 */
	public Vector getKeys(Table table)
	{
		k keys = getKeysContainer(table.getId());
		Enumeration rows = keys.getRows();

		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			buildKeyFromRow(row, table).setStatusSaved();
		}
		keys = getForeignKeysContainer(table.getId());
		rows = keys.getRows();
		String name = "";
		// foreign keys span several rows; create one per constraint name
		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			// Column 3 holds the constraint name. Consecutive rows with the same name are skipped,
			// so rows A, A, B build two foreign keys; this depends on rows of one constraint being
			// next to each other.
			String name_ = (String) row.getObject(3);
			if (name.equals(name_))
				continue;

			name = name_;
			buildForeignKeyFromRow(row, table).setStatusSaved();
		}
		return table.getKeys();
	}

	protected k getChecksContainer(String tableId)
	{
		k checks = null;
		try {
			checks = queryRows("ChecksByTableId", tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return checks;
	}

	/**
	 * Each check row is built through buildCheck against the table and marked saved.
	 */
	public Vector getChecks(Table table)
	{
		k checks = getChecksContainer(table.getId());
		Enumeration rows = checks.getRows();

		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			buildCheck(row, table).setStatusSaved();
		}
		return table.getChecks();
	}

	protected k getForeignKeysContainer(String tableId)
	{
		k keys = null;
		try {
			keys = queryRows("ForeignKeysByTableId", tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return keys;
	}

	/**
	 * Each of these publication readers binds the publication id first and the table id second,
	 * and returns null only if queryRows throws.
	 */
	public k getPubIndexesContainer(String pubId, String tableId)
	{
		k indexes = null;
		try {
			indexes = queryRows("PubIndexesByPublicationIdAndTableId", pubId, tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return indexes;
	}

	public k getPubKeysContainer(String pubId, String tableId)
	{ 
		k keys = null;
		try {
			keys = queryRows("PubKeysByPublicationIdAndTableId", pubId, tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return keys;
	}

	public k getPubForeignKeysContainer(String pubId, String tableId)
	{
		k keys = null;
		try {
			keys = queryRows("PubForeignKeysByPublicationIdAndTableId", pubId, tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return keys;
	}

	public k getPubChecksContainer(String pubId, String tableId)
	{
		k keys = null;
		try {
			keys = queryRows("PubChecksByPublicationIdAndTableId", pubId, tableId);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return keys;
	}

	/**
	 * Without the sysvisual schema, or on a publication target database, the statement is prepared
	 * directly and any error gives null, which queryRows turns into empty rows. Otherwise, when
	 * statements does not yet report it as stored, the stored copy is checked against the local
	 * text before use.
	 */
	public PreparedStatement getStoredPreparedStatement(String sql)
	{
		PreparedStatement ps = null;
		if (visualSchemaCreated == false || selectedDatabase.isTargetDatabase()) {
			try {
				ps = statements.getPreparedStatement(sql);
			} catch (Exception e) {
				JDBCDisplayUtil.ShowException(AppUI.out, e);
			}
		} else {
			boolean verified = statements.hasStoredStatement(sql);
			if (verified == false) {
				verifyStoredStatement(sql);
			}
			ps = statements.getStoredPreparedStatement(sql);
		}
		return ps;
	}	


	/**
	 * Unlike getStoredPreparedStatement, this skips the schema check and lets exceptions
	 * propagate.
	 */
	protected PreparedStatement getPreparedStatementOrThrow(String sql) throws Exception
	{
		return statements.getPreparedStatement(sql);

	}

	private String getStatementText(String sql) throws Exception
	{
		try {
			return statements.getStatementText(sql);
		}
		catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * A null value means no parameter is bound.
	 */
	protected k queryRows(String sql)
	{
		return queryRows(sql, (String) null);
	}

	/**
	 * Steps: check the connection, verify the schema, prepare the statement while timing it, echo
	 * it if showSQL is on, bind each value as a 1-based string, stop any data thread, execute,
	 * then record the timings and the row count. An update count of -1 means a result set was
	 * returned.
	 */
	protected k queryRows(String sql, String[] vals)
	{ 
		k rows = null;
		isConnectionClosed(con);
		verifyStoredSchema();
		ResultSet resultSet;
		try {
			long time = System.currentTimeMillis(); 
			PreparedStatement ps = getStoredPreparedStatement(sql);
			if (ps == null)
				return new k(null);

			compileTime = System.currentTimeMillis() - time;

			if (showSQL) {
				AppUI.out.println(getStatementText(sql));
				if (vals != null) {
					for (int i = 0; i < vals.length; i++)
						AppUI.out.println((new StringBuffer()).append("?").append(i+1).append(" = '").append(vals[i]).append("'").toString());
				}
			}

			if (vals != null) {
				for (int i = 0; i < vals.length; i++) {
					// Every entry is bound, null ones included, unlike the one- and two-value
					// overloads, which skip null values.
					ps.setString(i+1, vals[i]);
				}
			}
			time = System.currentTimeMillis();

			// Any running data fetch thread is stopped before this statement runs on the shared
			// connection.
			stopDataThread();
			ps.execute();
			executeTime = System.currentTimeMillis() - time;

			updateCount = ps.getUpdateCount();
			if (updateCount == -1) {
				resultSet = ps.getResultSet();
				// The ResultSet is handed to a new k and then closed, so its rows have to be read
				// before the close.
				rows = new k(resultSet);

				resultSetTime = rows.getResultSetTime();
				rowCount = rows.getRowCount();
				resultSet.close();
			}
			if (showSQL) {
				AppUI.out.println(getTimingString());
				AppUI.out.println();
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		try {
			// Errors, a null statement or an update count all end with an empty k built from null,
			// so callers normally never get null.
			if (rows == null)
				rows = new k(null);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return rows;
	}

	/**
	 * Same flow for a single parameter. A null val1 leaves parameter 1 unbound by this call. The
	 * echo line looks like "?1 = 'APP'".
	 */
	protected k queryRows(String sql, String val1)
	{
		isConnectionClosed(con);
		verifyStoredSchema();

		k rows = null;
		ResultSet rs = null;
		try {
			long time = System.currentTimeMillis(); 
			PreparedStatement ps =  getStoredPreparedStatement(sql);
			if (ps == null)
				return new k(null);

			compileTime = System.currentTimeMillis() - time;

			if (showSQL) {
				AppUI.out.println(getStatementText(sql));
				if (val1 != null)
					AppUI.out.println((new StringBuffer()).append("?").append(1).append(" = '").append(val1).append("'").toString());
			}

			if (val1 != null)
				ps.setString(1, val1);

			time = System.currentTimeMillis();

			stopDataThread();
			ps.execute();
			executeTime = System.currentTimeMillis() - time;

			updateCount = ps.getUpdateCount();
			if (updateCount == -1) {
				rs =  ps.getResultSet();
				rows = new k(rs);

				resultSetTime = rows.getResultSetTime();
				rowCount = rows.getRowCount();
				rs.close();
			}
			if (showSQL) {
				AppUI.out.println(getTimingString());
				AppUI.out.println();
			}

		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		try {
			if (rows == null)
				rows = new k(null);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return rows;
	}

	/**
	 * Same flow for two parameters. Each null value is skipped in both the echo and the binding.
	 */
	protected k queryRows(String sql, String val1, String val2)
	{		
		isConnectionClosed(con);
		verifyStoredSchema();
			
		k rows = null;
		ResultSet rs = null;
		try {
			long time = System.currentTimeMillis(); 
			PreparedStatement ps = getStoredPreparedStatement(sql);
			if (ps == null)
				return new k(null);

			compileTime = System.currentTimeMillis() - time;

			if (showSQL) {
				AppUI.out.println(getStatementText(sql));
				if (val1 != null)
					AppUI.out.println((new StringBuffer()).append("?").append(1).append(" = '").append(val1).append("'").toString());
				if (val2 != null)
					AppUI.out.println((new StringBuffer()).append("?").append(2).append(" = '").append(val2).append("'").toString());
			}

			if (val1 != null)
				ps.setString(1, val1);
			if (val2 != null)
				ps.setString(2, val2);

			time = System.currentTimeMillis();

			stopDataThread();
			ps.execute();
			executeTime = System.currentTimeMillis() - time;

			updateCount = ps.getUpdateCount();
			if (updateCount == -1) {

				rs =  ps.getResultSet();
				rows = new k(rs);


				resultSetTime = rows.getResultSetTime();
				rowCount = rows.getRowCount();

				rs.close();
			}

			if (showSQL) {
				AppUI.out.println(getTimingString());
				AppUI.out.println();
			}	
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}

		try {
			if (rows == null) 
				rows = new k(null);
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return rows;
	}

	/**
	 * Called when a background fetch ends. It prints the timing if showSQL is on and forwards the
	 * status, the current batch, the rows and the query status to the calling data panel.
	 */
	public void dataFetchThreadStopped(int threadStatus, k container)
	{
		if (showSQL) {
			AppUI.out.println(getTimingString());
			AppUI.out.println();
		}
		callingDataPanel.dataFetchThreadStopped(threadStatus, aSqlBatch, container, getQueryStatus());
	}

	/**
	 * Decides visualSchemaCreated, which getStoredPreparedStatement reads. It must run before
	 * that, and every queryRows overload calls it first.
	 */
	public void verifyStoredSchema()
	{
		if (sysVisualVerified)
			return;

		try {

			if (statements.hasStoredStatement(VISUAL_SCHEMA_CHECK_SQL) == false)
				statements.addStatement(VISUAL_SCHEMA_CHECK_SQL, VISUAL_SCHEMA_CHECK_SQL);

			PreparedStatement stmt = statements.getPreparedStatement(VISUAL_SCHEMA_CHECK_SQL);
			ResultSet rs = stmt.executeQuery();
			boolean found = rs.next();
			rs.close();
			// If the schema exists there is nothing to create, so the verified flag is set and the
			// method returns early.
			if (found) {
				visualSchemaCreated = true;
				sysVisualVerified = true;
				return;
			}

			PreparedStatement createSchema = statements.getPreparedStatement(CREATE_VISUAL_SCHEMA_SQL);
			createSchema.executeUpdate();
			visualSchemaCreated = true;

		} catch (SQLException e) {
			// When creation fails, the schema is treated as missing only on a publication target
			// database or a read-only connection; any other SQLException still counts as created.
			// Any other exception leaves the flag as it was.
			try {
				if (selectedDatabase.isTargetDatabase() || con.isReadOnly()) {
					visualSchemaCreated = false;
				} else {
					visualSchemaCreated = true;
				}
			} catch (Exception ex) {
			}
		} catch (Exception e) {
		}
		
		// Reached on every non-early path, so a failed check is not retried on this instance;
		// setVisualSchemaCreated can still override the outcome.
		sysVisualVerified = true;
	}

	public void setVisualSchemaCreated(boolean v)
	{
		visualSchemaCreated = v;
	}

	/**
	 * Looks up the stored text under the upper-cased name. If there is none, the stored statement
	 * is created. If the text differs from the local text, the stored statement is dropped and no
	 * new one is created here.
	 */
	public void verifyStoredStatement(String statement)
	{
		long s = System.currentTimeMillis();
		// StatementTextByName is itself fetched through queryRows, which would call back into this
		// method for it, so returning here stops the recursion.
		if (statement.equals("StatementTextByName"))
			return;

		try {
			// Locale.ENGLISH keeps upper-casing the same under any default locale.
			k stmtText = queryRows("StatementTextByName", statement.toUpperCase(Locale.ENGLISH));

			if (stmtText.getRowCount() == 0) {
				db2j.bx.h.debug((new StringBuffer("STATEMENT DOES NOT EXIST : ")).append(statement.toUpperCase(Locale.ENGLISH)).toString());
				statements.createStoredPreparedStatement(statement);
				return;
			}

			a stmtRow = (a) stmtText.getRows().nextElement();

			Object objs[] = stmtRow.getRowObjects();

			// Column 1 of the only row read is the text currently stored in the database.
			String curText = (String) objs[0];

			String origText = getStatementText(statement);

			// The stored statement text must match the current text; otherwise drop the stored statement.
			if (!origText.equals(curText)) {
				getContainer((new StringBuffer("drop statement sysvisual.")).append(statement).toString());
				db2j.bx.h.debug((new StringBuffer("DROPPING STATEMENT : ")).append(statement).toString());
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}

		db2j.bx.h.debug((new StringBuffer("Verification took: ")).append(String.valueOf(System.currentTimeMillis() - s)).toString());
	}

	/**
	 * On failure the result is an empty vector of capacity 1 rather than null. The same holds for
	 * the non-system and jar file lists below.
	 */
	public Vector getStoredStatementsAll()
	{
		Vector stmtVector = null;

		try {
			k statements = queryRows("StoredStatementsAll");
			Enumeration rows = statements.getRows();
			stmtVector = new Vector(statements.getRowCount(), 1);

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();

				stmtVector.addElement(buildStoredStatement(row));
			}
		} catch(Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
			stmtVector = new Vector(1);
		}

		return stmtVector;
	}

	public Vector getStoredStatementsNonSystem()
	{
		Vector stmtVector = null;
		try {
			k statements = queryRows("StoredStatementsNonSystem");
			Enumeration rows = statements.getRows();
			stmtVector = new Vector(statements.getRowCount(), 1);

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();

				stmtVector.addElement(buildStoredStatement(row));
			}
		} catch(Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
			stmtVector = new Vector(1);
		}

		return stmtVector;
	}

	public Vector getJarFiles()
	{
		Vector jarVector = null;
		try {
			k jarFiles = queryRows("JarFiles");
			Enumeration rows = jarFiles.getRows();
			jarVector = new Vector(jarFiles.getRowCount(), 1);

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();

				jarVector.addElement(buildJarFile(row));
			}
		} catch(Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
			jarVector = new Vector(1);
		}

		return jarVector;
	}

	/**
	 * Builds the name plus ".jar.G" plus the generation id. For example, jarName "APP.MYJAR" with
	 * generation 3 gives "APP.MYJAR.jar.G3". It returns null when no row is found or the query
	 * fails.
	 */
	public String getJarFileSavedName(String jarName)
	{
		Object generationId = null;

		try {

			if (statements.hasStoredStatement(JAR_GENERATION_SQL) == false)
				statements.addStatement(JAR_GENERATION_SQL, JAR_GENERATION_SQL);

			PreparedStatement stmt = statements.getPreparedStatement(JAR_GENERATION_SQL);
			stmt.setString(1, jarName);
			ResultSet rs = stmt.executeQuery();

			if (rs != null) {
				if (rs.next())
					generationId = rs.getObject(1);
				rs.close();
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}

		if (generationId == null)
			return null;

		return (new StringBuffer()).append(jarName).append(".jar.G").append(generationId.toString()).toString();
	}

	/**
	 * Each row is turned into a trigger through buildTrigger; none is marked saved here.
	 */
	public Vector getTriggers()
	{
		k table = null;
		try {
			table = queryRows("Triggers");
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}

		Enumeration rows = table.getRows();
		Vector triggers = new Vector(table.getRowCount(), 1);
		while (rows.hasMoreElements()) {
			a row = (a) rows.nextElement();
			triggers.addElement(buildTrigger(row));
		}
		return triggers;
	}

	/**
	 * Resolves each itemid to a jar file already loaded in selectedDatabase and returns the
	 * publication's full jar list.
	 */
	public Vector getPublicationJarFiles(Publication pub)
	{
		try {
			k jarfiles = queryRows("PubJarFilesByPublicationId", pub.getId());
			Enumeration rows = jarfiles.getRows();
			db2j.s.Descriptor cs = null;

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();
				String id = (String) row.getObject("itemid");
				db2j.s.JarFile jarFile = selectedDatabase.getJarFileForId(id);
				cs = pub.addJarFile(jarFile);
				cs.setStatusSaved();
			}
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return pub.getJarFiles();
	}

	/**
	 * Unlike the view and alias readers, this returns only the descriptors added by this call, in
	 * a new vector.
	 */
	public Vector getPublicationStoredStatements(Publication pub)
	{
		Vector statements = new Vector();
		try {
			k statementList = queryRows("PubStoredStatementsByPublicationId", pub.getId());
			Enumeration rows = statementList.getRows();
			db2j.s.Descriptor cs = null;

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();
				String id = (String) row.getObject("itemid");
				StoredStatement stmt = selectedDatabase.getStoredStatementForId(id);
				cs = pub.addStoredStatement(stmt);
				cs.setStatusSaved();
				statements.addElement(cs);
			}
			return statements;
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return statements;
	}

	/**
	 * Also returns a new vector holding only the triggers added by this call.
	 */
	public Vector getPublicationTriggers(Publication pub)
	{
		Vector triggers = new Vector();
		try {
			k trigList = queryRows("PubTriggerByPublicationId", pub.getId());
			Enumeration rows = trigList.getRows();
			db2j.s.Descriptor cs = null;

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();
				String id = (String) row.getObject("itemid");
				Trigger trig = selectedDatabase.getTriggerForId(id);
				cs = pub.addTrigger(trig);
				cs.setStatusSaved();
				triggers.addElement(cs);
			}
			return triggers;
		} catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		return triggers;
	}

	/**
	 * Plain properties are looked up by name alone. Publication-target properties are looked up by
	 * publication id first and name second. The value column of the last row wins, and the result
	 * is null when there are no rows.
	 */
	public String getDatabasePropValue(db2j.s.DatabaseProperty prop)
	{

		k stmts;
		String propValue = null;
		if (!(prop instanceof PubTargetDatabaseProperty))
			stmts = queryRows("DatabaseProp", prop.getName());
		else {
			stmts = queryRows("PubTargetDatabaseProp", prop.getPublication().getId(), prop.getName());
		}

		Enumeration rows = stmts.getRows();

		while (rows.hasMoreElements()) {

			a row = (a) rows.nextElement();

			propValue = (String) row.getObject("value");
		}
		return propValue;
	}

	// Get property from database with property name in String form
	public String getDatabasePropValueByStringProp(String prop)
	{
		// Reads column 1 of the first row only, and returns null when there are no rows.
		k stmts = queryRows("DatabaseProp", prop);

		String propValue = null;
		if (stmts.getRowCount() > 0) {
			a row = stmts.getRow(0);
			propValue = (String) row.getObject(1);
		}

		return propValue;
	}

	/**
	 * Returns the first character of the lockgranularity value. It throws when there are no rows,
	 * which also happens when queryRows hit an error, since that returns empty rows.
	 */
	public char getTableLockGranularityForId(String key) throws Exception
	{
			k table = queryRows("LockGranularityByTableId", key);
			if (table.getRowCount() <= 0)
				throw new Exception("Could not retrieve lock granularity.");
			a row = table.getRow(0);

			return row.getObject("lockgranularity").toString().charAt(0);
	}

	public Properties getDatabaseProperties()
	{

		// A network base URL returns empty Properties without running any query.
		if (selectedDatabase.connSource.getBaseURL().startsWith
			(db2j.cp.g.URL_PREFIX_CL_NET))
			return new Properties();

		k stmts = queryRows("AllDBProps", (String) null);

		Properties properties;
		if (selectedDatabase.connSource.getBaseURL().startsWith
			(db2j.cp.g.URL_PREFIX_CL_NET)) 
		{
			properties = new Properties();
			String propertyVal = (String) stmts.getRow(0).getObject(1);
			int c = -1;
			int equ = -1;
			int start = 1;
			
			c = propertyVal.indexOf(',', 1);				
			while (c != -1)
			{
				String key = propertyVal.substring(start, c);
				start = c + 1;
				c = propertyVal.indexOf(',', start);
				
				equ = key.indexOf('=');
				properties.put(key.substring(0, equ), key.substring(equ + 1));
			}					
			//We might not have parsed the last element yet....
			if (start < propertyVal.length() - 1)
			{
				String key = propertyVal.substring(start, propertyVal.length() - 1);
				equ = key.indexOf('=');
				properties.put(key.substring(0, equ), key.substring(equ + 1));
			}
			//end parse
			
		} else
			properties = (Properties) stmts.getRow(0).getObject(1);

		// A null Properties object from the row becomes an empty map, so callers always get a map.
		if (properties == null)
			properties = new Properties();
		return properties;
	}

	/**
	 * Binds the jar's saved path. From each row it reads column 1 as the entry name, column 3 as
	 * the time, column 4 as the size and column 5 as the compressed size; column 2 is not read. It
	 * returns null for a missing jar or name and on any error.
	 */
	public Vector getJarFileContents(db2j.s.JarFile jarFile)
	{
		if (jarFile == null || jarFile.getName() == null)
			return null;

		try {

			PreparedStatement stmt = getStoredPreparedStatement("JarFileContentsByJarName");
			stmt.setString(1, jarFile.getSavedPath());

			ResultSet rs = stmt.executeQuery();

			Vector fileEntries = new Vector();
			while(rs.next()) {
				ZipEntry entry = new ZipEntry(rs.getString(1));

				entry.setTime(rs.getLong(3));
				entry.setSize(rs.getLong(4));

				JarFileEntry jarEntry = new JarFileEntry(entry);

				jarEntry.setCompressedSize(rs.getLong(5));
				fileEntries.addElement(jarEntry);
			}
			rs.close();	

			return fileEntries;
		}
		catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}

		return null;
	}

	/**
	 * Returns column 1 of the first row, or null when there are no rows, the name is null or the
	 * query fails.
	 */
	public String getSystemProperty(String propName)
	{
		if (propName == null)
			return null;

		try {
			PreparedStatement stmt = getStoredPreparedStatement("SystemPropertyByName");
			stmt.setString(1, propName);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				String value = rs.getString(1);
				rs.close();
				return value;
			}

			rs.close();
			stmt.close();
		}
		catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}	

		return null;
	}

	/**
	 * Builds "ALTER TABLE <schema-qualified delimited name> COMPRESS", with " SEQUENTIAL" added
	 * when requested. The statement is closed in the finally block even if execute fails, and
	 * errors are printed rather than thrown.
	 */
	public void compressTable(Table table, boolean isSequential)
	{
		try {
			StringBuffer compressString = new StringBuffer("ALTER TABLE ");
			compressString.append(table.getDelimitedNameWithSchema());
			compressString.append(" COMPRESS");
			if (isSequential) 
				compressString.append(" SEQUENTIAL");

			Connection conn = getConnection();

			Statement stmt = conn.createStatement();
			try {
				stmt.execute(compressString.toString());
			} finally {
				stmt.close();
			}
		}
		catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
	}

	/**
	 * Uses statements directly, which skips verifyStoredSchema and the stored-statement check. It
	 * returns column 1 of the first row, or null.
	 */
	public String getDatabaseProperty(String property)
	{
		try {
			PreparedStatement stmt = statements.getPreparedStatement("DatabaseProp");
			stmt.setString(1, property);

			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {
				String value = rs.getString(1);
				rs.close();
				return value;
			}
			rs.close();
		}
		catch (Exception e) {
			JDBCDisplayUtil.ShowException(AppUI.out, e);
		}
		
		return null;
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, so the method can be used in the
	 * field initializers above.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
