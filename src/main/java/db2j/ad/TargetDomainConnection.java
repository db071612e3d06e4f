/*
 * Connects to a target database and keeps its catalog objects in step with the descriptors a
 * publication tool holds. setSelectedDatabase opens the JDBC connection and builds the named
 * catalog statements. Every later query goes through queryRows, which binds string parameters to a
 * stored prepared statement and wraps the result set in a k container. Save methods write a
 * descriptor with saveDomain, then re-query it by name to copy back the generated ids and mark it
 * saved. Structural lookups such as schemas, columns, indexes and keys are answered by the source
 * connection, so setSourceConnection must run before them. Other lookups return empty vectors or
 * one shared empty container.
 */
package db2j.ad;

import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.types.UUID;
import com.ibm.db2j.util.JDBCDisplayUtil;

import db2j.s.StoredStatement;
import db2j.s.PublishedColumnHolder;
import db2j.s.Publication;
import db2j.s.PublishedColumn;
import db2j.s.Table;
import db2j.s.Alias;
import db2j.s.TargetPublication;
import db2j.s.View;
import db2j.s.TableDescriptor;
import db2j.s.Trigger;
import db2j.s.Schema;
import db2j.s.PubTargetDatabaseProperty;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class TargetDomainConnection extends EngineDomainConnection implements DomainConnectionMarker {

	/**
	 * One empty container shared by every stub that returns a k. Callers all get the same
	 * instance. It is null if building it with a null source threw.
	 */
	final static k emptyContainer;
	static {
		k container;
		try {
			container = new k(null);
		} catch (Exception ex) {
			container = null;
		}
		emptyContainer = container;
	}

	/**
	 * Answers the schema, column-holder, column, index and key lookups. It is null until
	 * setSourceConnection runs, and those lookups fail on null.
	 */
	DomainConnection sourceConnection;

	public void setSourceConnection(DomainConnection connection) {
		sourceConnection = connection;
	}

	public UUID getDatabaseUUID() {
		return null;
	}

	/**
	 * Shuts down only the selected database, by connecting to base URL + database name +
	 * ";shutdown=true" with the stored credentials.
	 */
	public void shutDownSelectedDB() {
	
		boolean registered = false;

		// DriverManager.getDriver throws SQLException when no registered driver accepts the URL.
		// In that case no shutdown is attempted and isShutdown stays unchanged.
		try {
			DriverManager.getDriver(selectedDatabase.connSource.getBaseURL());
			registered = true;
		} catch (SQLException ex) {
		}

		if (registered) {
			try {
				DriverManager.getConnection(selectedDatabase.connSource.getBaseURL() + selectedDatabase.getName() + ";shutdown=true", userName, password);
			} catch (SQLException e){
				//this is a good sign the db is shutdown.
				selectedDatabase.isShutdown = true;
			} catch (Exception ex) {
				//this is bad, there is another problem with the db.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs at most once, until setSelectedDatabase clears JdbcDomainConnection.connectionReset again.
	 */
	public static void shutdown() {

		//nothing to shutdown
		if (JdbcDomainConnection.connectionReset)
			return;

		// Probes whether the embedded driver is registered before sending the system-wide shutdown
		// URL.
		boolean registered = false;

		try {
			DriverManager.getDriver("jdbc:db2j:");
			registered = true;
		} catch (SQLException ex) {
		}

		if (registered) {
			AppUI.out.println(AppUI.getTextMessage("CV_ExitPleaWait"));
			try {
				// The shutdown connection ends with an SQLException here, so the exception is
				// ignored.
				DriverManager.getConnection("jdbc:db2j:;shutdown=true");
			} catch (SQLException e){
			}
			AppUI.out.println(AppUI.getTextMessage("CV_ShutDownCompThanYou"));
		}
		
		// Set even when no driver was registered, so later calls return at once until a new
		// database is selected.
		JdbcDomainConnection.connectionReset = true;
	}
	
	public void setSelectedDatabase(db2j.s.Database db)
		throws Exception {

		// Both fields are assigned before the checks below, so they hold the new database even
		// when this method throws.
		selectedDatabase = db;
		urlString = db.connectionURL;

		driverString = db.connSource.getDriver();
		// Loading the driver class lets a JDBC driver register itself with DriverManager before
		// getConnection is called.
		if (driverString != null) Class.forName(driverString);

		// The test is case-insensitive, so ";SHUTDOWN=TRUE" is rejected as well. A shutdown URL
		// must go through shutDownSelectedDB instead.
		if (urlString.toLowerCase(Locale.ENGLISH).indexOf(";shutdown=true") != -1) {
			String lineSeparator = System.getProperty("line.separator");
			if (lineSeparator == null || lineSeparator.length() == 0)
				lineSeparator = "\n";
			throw new Exception(AppUI.getTextMessage("CV_DoNotIssu0OnConnUrl1", ";shutdown=true", lineSeparator));
		}

		if (showSQL) {
			AppUI.out.println(AppUI.getTextMessage("CV_Url0", urlString));
			AppUI.out.println(AppUI.getTextMessage("CV_Driv0", driverString));
		}

		con = DriverManager.getConnection(urlString);

		// Clearing the flag re-arms the static shutdown method for this new connection.
		if (JdbcDomainConnection.connectionReset) {
			JdbcDomainConnection.connectionReset = false;
		}

		setAutoCommit(true);
		
		// The catalog statements are bound to this connection, so they are rebuilt each time a
		// database is selected.
		statements = new TargetCatalogStatements(con);
	}
	
	public void waitForPreparesToFinish() {
		//bypass
	}

	/**
	 * The table's ids are only known after the insert, so they are read back by table and schema
	 * name.
	 */
	public void saveTable(Table table) throws Exception {
		saveDomain(table);
		resetDomainAfterSave(table, "TableByTableNameAndSchemaName");
	}
	
	public void saveTrigger(Trigger trigger) throws Exception {
		saveDomain(trigger);
		resetTrigger(trigger, "TriggerByTriggerName");
	}
	
	public void resetTrigger(Trigger trigger) {
		try {
			resetTrigger(trigger, "TriggerByTriggerName");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each matching row overwrites the trigger's fields from that row. With no rows the trigger
	 * keeps its old values.
	 */
	public void resetTrigger(Trigger trigger, String whichQuery)
		throws Exception {
		
		try {
			k container = queryRows(whichQuery, new String[]{trigger.getName()});
			for (Enumeration rows = container.getRows(); rows.hasMoreElements(); ) {
				a row = (a)rows.nextElement();
				trigger.setFieldsFromQuery(row);
			}
		} catch (Exception ex) {
			throw ex;
	 	}
	}

	/**
	 * Looks the saved item up by name and schema name. Each matching row copies "domainid" and
	 * "schemaid" into the descriptor and marks it saved, so with several rows the last one wins.
	 * With none, the status stays unsaved. Exceptions reach the caller unchanged.
	 */
	public void resetDomainAfterSave(db2j.s.BaseDescriptor domain, String whichQuery)
		throws Exception {
			try {
				k container = queryRows(whichQuery, new String[]{domain.getName(), domain.getSchemaName()});
				for (Enumeration rows = container.getRows(); rows.hasMoreElements(); ) {
					a row = (a)rows.nextElement();
					domain.setId((String)row.getObject("domainid"));
					domain.setSchemaId((String)row.getObject("schemaid"));
					domain.setStatusSaved();
				}
			} catch (Exception ex) {
				throw ex;
			}
	}
	
	/**
	 * Like resetDomainAfterSave, but matches on the schema name alone and sets only the id.
	 */
	public void resetSchemaAfterSave(Schema schema, String whichQuery)
		throws Exception {
		
		try {
			k container = queryRows(whichQuery, new String[]{schema.getName()});
			for (Enumeration rows = container.getRows(); rows.hasMoreElements(); ) {
				a row = (a)rows.nextElement();
				schema.setId((String)row.getObject("domainid"));
				schema.setStatusSaved();
			}
		} catch (Exception ex) {
			throw ex;
	 	}
	}
	
	public void saveView(View view) throws Exception {
		saveDomain(view);
		resetDomainAfterSave(view, "ViewByViewNameAndSchemaName");
	}
	
	public void saveSchema(Schema schema) throws Exception {
		saveDomain(schema);
		resetSchemaAfterSave(schema, "SchemaByName");
	}
	
	public void saveAlias(Alias alias) throws Exception {
		saveDomain(alias);
		resetDomainAfterSave(alias, "AliasBySchemaNameAndAliasName");
	}
	
	/**
	 * Runs the statements of all changed properties in one transaction and returns true only on
	 * success. For example, with three items of which only the first and third changed, two query
	 * strings run and those two items are marked saved after all statements succeed.
	 */
	public boolean saveDatabaseProps(Vector dbitems)
		throws Exception {

		int num_to_save = 0;

		Enumeration items = dbitems.elements();

		try {

			// Autocommit is off so a failing statement rolls back the ones already run. Autocommit
			// is restored on both the success and the failure path.
			con.setAutoCommit( false );
			Vector itemsToSave = new Vector();
			
			while (items.hasMoreElements()) {
				db2j.s.DatabaseProperty item = (db2j.s.DatabaseProperty)items.nextElement();
				if (item.isChanged()) {
                    
                    if (item instanceof PubTargetDatabaseProperty) {
                        // For PubTargetDatabaseProperty items the drop runs before the item's own
                        // query.
                        if (item.needsDrop()) {
                            getContainer(item.getDropString());
                        }
                    }
                    
                    // An empty query string runs nothing, but the item is still counted as saved.
                    if (!item.getQueryString().equals("")) {
                      getContainer(item.getQueryString());
                    }
                    
					itemsToSave.addElement(item);
				}
			}

			// Items are marked saved only after every statement has run, so after a rollback none
			// of them shows as saved.
			for (Enumeration items2 = itemsToSave.elements(); items2.hasMoreElements(); ) {
				db2j.s.DatabaseProperty item2 = (db2j.s.DatabaseProperty)items2.nextElement();
                item2.setStatusSaved();
			}
			
			con.commit();
			setAutoCommitAndHandle(true);

		} catch (Exception ex) {
			rollback();
			setAutoCommitAndHandle(true);
			throw ex;
		}

		return true;
	}

	/**
	 * Saves the publication and reads back its "publicationid" and "schemaid" by publication and
	 * schema name. Any failure is rethrown.
	 */
	public void savePublication(Publication pub) throws Exception {

		try {
			saveDomain(pub);
			k container = queryRows("PublicationByPublicationNameAndSchemaName", new String[]{pub.getName(), pub.getSchemaName()});
			
			for (Enumeration rows = container.getRows(); rows.hasMoreElements(); ) {

				a row = (a)rows.nextElement();
				pub.setId((String)row.getObject("publicationid"));
				pub.setSchemaId((String)row.getObject("schemaid"));
				pub.setStatusSaved();
			}
						
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * The add and replace calls take schema, jar name and file path. The remove call takes only
	 * schema and name.
	 */
	private final static String addJarCall = "call com.ibm.db2j.tools.dbclasses::addJar(?, ?, ?)";
	private final static String replaceJarCall = "call com.ibm.db2j.tools.dbclasses::replaceJar(?, ?, ?)";
	private final static String removeJarCall = "call com.ibm.db2j.tools.dbclasses::removeJar(?, ?)";

	/**
	 * Installs the jar through the stored call, then reads its ids back by schema and file name.
	 */
	public void saveJarFile(db2j.s.JarFile jarFile) throws Exception {
		executeJarStatement(addJarCall, jarFile.getSchemaName(), jarFile.getDelimitedName(), jarFile.getFilePath());
		resetDomainAfterSave(jarFile, "JarFilesBySchemaNameAndFileName");
	}

	public void replaceJarFile(db2j.s.JarFile jarFile) throws Exception {		

		executeJarStatement(replaceJarCall, jarFile.getSchemaName(), jarFile.getDelimitedName(), jarFile.getFilePath());
	}

	public void deleteJarFile(db2j.s.JarFile jarFile) throws Exception {

		executeJarStatement(removeJarCall, jarFile.getSchemaName(), jarFile.getDelimitedName(), null);
	}

	/**
	 * Binds schema and jar name as parameters 1 and 2. Parameter 3 is bound only when a path is
	 * given, which matches the two-parameter remove call. The statement is closed in every case.
	 */
	private void executeJarStatement(String sql, String schema, String jarFile, String filePath) throws Exception {

		PreparedStatement ps = null;
		try {
			ps = getConnection().prepareStatement(sql);
			ps.setString(1, schema);
			ps.setString(2, jarFile);
			if (filePath != null)
				ps.setString(3, filePath);
				
			ps.executeUpdate();

		} finally {
			if (ps != null)
				ps.close();
		}
	}
	
	
	public void saveStoredStatement(StoredStatement statement) throws Exception {
		saveDomain(statement);
		resetDomainAfterSave(statement, "StatementByStatementNameAndSchemaName");
	}
		
	public static String fixHost(String anyhost) {	
		return fixString(anyhost, "localhost");
	}

	public static String fixPort(String anyport) {
		return fixString(anyport, "7001");
	}

	/**
	 * Returns the default for null or empty input and the input otherwise. For example,
	 * fixPort(null) and fixPort("") both give "7001", while " " is kept as it is.
	 */
	public static String fixString(String anystring, String stringright) {

		if (anystring == null)
			return stringright;
		if (anystring.length() == 0)
			return stringright;
		return anystring;
	}

	/**
	 * Builds a URL prefix for the given driver class, asks that driver for its connection
	 * properties, and returns the choices of the "databaseName" property as a one-column
	 * "Databases" container. Returns null when the driver reports no properties, no such property,
	 * or neither choices nor a value.
	 */
	public static k getDatabaseList(String driver_cl, String host, String port)
		throws Exception {

		String urlPrefix = "";

		try {
			Class.forName(driver_cl);

			if (driver_cl.equals(db2j.cp.g.DRIVER_CL)){
			
				urlPrefix = db2j.cp.g.URL_PREFIX_CL;

			}	
			else if (driver_cl.equals(db2j.cp.g.DRIVER_CL_NET)){

				urlPrefix = "jdbc:db2j:net://" + fixHost(host) + ":" + fixString(port, db2j.cp.g.CL_NET_PORT) + "/";

			}	
			else if (driver_cl.equals(db2j.cp.g.DRIVER_CL_WEBLOGIC)){
			
				urlPrefix = "jdbc:db2j:weblogic://" + fixHost(host) + ":" + fixPort(port) + "/";
				
			}
			else if (driver_cl.equals(db2j.cp.g.DRIVER_WEBLOGIC_T3)){
			
				urlPrefix = "jdbc:weblogic:t3?weblogic.t3.serverURL=t3://" + fixHost(host) + ":" + fixPort(port) + "&weblogic.t3.driverClassName=com.ibm.db2j.jdbc.DB2jDriver" + "&weblogic.t3.driverURL=jdbc:db2j:JBMSServerExample";
			
			} 
			else {
				// no known driver class given ... use the default
				Class.forName(db2j.cp.g.DRIVER_CL);
				urlPrefix = db2j.cp.g.URL_PREFIX_CL;
			}
						
			Driver driver = DriverManager.getDriver(urlPrefix);
			
			DriverPropertyInfo[] driverPropInfos = driver.getPropertyInfo(urlPrefix, null);

			if (driverPropInfos == null) return null;
			
			if (driverPropInfos.length == 0) return null;
			
			for (int i = 0; i < driverPropInfos.length; i++) {

				if (driverPropInfos[i].name.equals("databaseName")) {

					String[] dbs = null;

					// A choices list wins. Otherwise the single current value becomes a one-entry
					// list.
					if (driverPropInfos[i].choices != null)
						dbs = driverPropInfos[i].choices;
					else {
						if (driverPropInfos[i].value == null)
							return null;	
						dbs = new String[1];
						dbs[0] = driverPropInfos[i].value;
					}
						
					return new k(dbs, "Databases");
				}
			}
		} catch (Exception ex) {
			throw ex;
		}

		return null;
	}
	

	/**
	 * Turns each row of the "Publications" query into a TargetPublication. Each one is registered
	 * with the selected database, marked saved, and returned in row order.
	 */
	public Vector getPublications() {

		k container = queryRows("Publications");
		
		Enumeration rows = container.getRows();
		Vector publications = new Vector(container.getRowCount(), 1);
		
		while (rows.hasMoreElements()) {
			a row = (a)rows.nextElement();

			Publication pub = new TargetPublication(row);

			selectedDatabase.addPublication(pub);
			pub.setStatusSaved();
			publications.addElement(pub);
		}

		return publications;
	}
	
	/**
	 * Rebuilds the published columns of one holder from the first matching row. Its "columns"
	 * value is an int array of column ids, each resolved through the holder's table descriptor. No
	 * row, or a null array, gives an empty vector. A failure is shown and also gives an empty
	 * vector.
	 */
	public Vector getPubColumnHolderColumns(PublishedColumnHolder pubColumnHolder) {

		TableDescriptor ch = pubColumnHolder.getColumnHolder();

		try {
		
			String query_name = "PubColumnsByPublicationIdAndTableId";
			// The holder id is bound first and the publication id second.
			String[] params = new String[]{pubColumnHolder.getId(), pubColumnHolder.getPublication().getId()};
			
			k container = queryRows(query_name, params);

			Vector c = new Vector();
			
			if (container.getRowCount() > 0) {
				a row = container.getRow(0);
				int[] col_ids = (int[])row.getObject("columns");
				if (col_ids == null) {
					return new Vector(1);
				}
				int cm = ch.getColumns().size();
				for (int i = 0; i < col_ids.length; i++) {
					db2j.s.ColumnDescriptor column = ch.getColumn(col_ids[i]);
					PublishedColumn pubColumn = new PublishedColumn(pubColumnHolder);
					pubColumn.setStatusSaved();
					pubColumn.setColumn(column);
					c.addElement(pubColumn);
				}
				return c;
			}
			return c;		
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
			return new Vector(1);
		}
	}

	public Vector getPublicationViews(Publication pub) {

		// The view list is replaced first, so repeated calls do not pile up duplicates.
		pub.setViews(new Vector());

		try {

			Enumeration rows = queryRows("PubViewsByPublicationId", new String[]{pub.getId()}).getRows();

			while (rows.hasMoreElements()) {
				a row = (a)rows.nextElement();
				View view = new View(row, selectedDatabase);
				view.setStatusSaved();
				// Both the new View and the entry addView returns are marked saved.
				pub.addView(view).setStatusSaved();
			}
			
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return pub.getViews();
	}

	/**
	 * Builds one column descriptor per row of the view's columns, in row order. Errors are shown
	 * and give an empty vector.
	 */
	public Vector getViewColumns(View view) {

		try {
			k container_cols = queryRows("ColumnsByTableId", new String[]{view.getId()});
			Enumeration columns = container_cols.getRows();
			Vector cols = new Vector(container_cols.getRowCount(), 1);

			while (columns.hasMoreElements()) {
				a row = (a)columns.nextElement();
				cols.addElement(new db2j.s.ColumnDescriptor(row, view));
			}
			return cols;
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
			return new Vector(1,1);
		}
	}

	public Vector getPublicationAliases(Publication pub) {

		// Unlike views, the alias list is not cleared first. Work units are loaded as Alias objects
		// into the same list.
		try {
			String[] params = new String[]{pub.getId()};

			// The same publication-id parameter is used for both the alias query and the work-unit
			// query below.
			Enumeration rows = queryRows("PubAliasesByPublicationId", params).getRows();
			
			while (rows.hasMoreElements()) {
				a row = (a)rows.nextElement();
				Alias alias = new Alias(row, selectedDatabase);
				alias.setStatusSaved();
				pub.addAlias(alias).setStatusSaved();
			}

			rows = queryRows("PubWorkUnitsByPublicationId", params).getRows();

			while (rows.hasMoreElements()) {

				a row = (a)rows.nextElement();
				Alias alias = new Alias(row, selectedDatabase);
				alias.setStatusSaved();
				pub.addAlias(alias).setStatusSaved();
			}		
						
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return pub.getAliases();
	}

	/**
	 * Returns only the parameters read in this call. They are also added to the publication, whose
	 * parameter list is not cleared first.
	 */
	public Vector getPublicationParameters(Publication pub) {

		Vector parms = new Vector();

		try {
			Enumeration rows = queryRows("PubParamsByPublicationId", new String[]{pub.getId()}).getRows();

			while (rows.hasMoreElements()) {
				a row = (a) rows.nextElement();
				db2j.s.ColumnDescriptor param = new db2j.s.ColumnDescriptor(row, pub);
				param.setStatusSaved();
				pub.addParameter(param);
				parms.addElement(param);
			}
		
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return parms;
	}
	
	/**
	 * Each row becomes a view through buildView and is placed under the selected database's views
	 * group.
	 */
	public Vector getViews() {
	
		k container = queryRows("Views");
		
		Enumeration rows = container.getRows();
		Vector views = new Vector(container.getRowCount(), 1);

		while (rows.hasMoreElements()) {

			a row = (a)rows.nextElement();

			db2j.s.Descriptor view = buildView(row);

			view.setParent(selectedDatabase.getViewsGroup());			
			views.addElement(view);
		}

		return views;		
	}

	public String getViewDefinition(View view) {

		// Stays empty when no row matches or the query fails. With several rows the last
		// definition wins.
		String definition = "";
		
		k container = queryRows("ViewDefByTableId", new String[]{view.getId()});
		if (container == null)
			return definition;
		Enumeration rows = container.getRows();
			
		while (rows.hasMoreElements()) {
			a row = (a)rows.nextElement();
			definition = (String)row.getObject("viewdefinition");
			view.setDefinition(definition);
		}
		
		return definition;
	}

	public Vector getAliases() {
		return new Vector(1, 1);
	}
	
	/**
	 * The schemas come from the source connection with an "APP" schema for the selected database
	 * appended to that same vector.
	 */
	public Vector getSchemas() {
		Vector v = sourceConnection.getSchemas();
		v.addElement(new Schema("APP", selectedDatabase));
		return v;
	}
	
	public Vector[] getColumnHolders() {
		return sourceConnection.getColumnHolders();
	}
	
	/**
	 * Copies the type names into a new vector, so callers can change it without touching the
	 * shared array.
	 */
	public Vector getColumnTypes() {
		Vector temp = new Vector(EngineDomainConnection.cloudscapeTypes.length);
		
		for (int i = 0; i < EngineDomainConnection.cloudscapeTypes.length; i++)
			temp.addElement(EngineDomainConnection.cloudscapeTypes[i]);
		return temp;
	}
	
	// The numbers are the column positions in the metadata column result set.
	protected db2j.s.ColumnDescriptor buildColumn(ResultSet rscolumns, TableDescriptor parent) {
	
		db2j.s.ColumnDescriptor col = new db2j.s.ColumnDescriptor(parent);
		Object obj;

		//Column Number
		obj = col.getObject(rscolumns, "ORDINAL_POSITION", 17);
		// Without an ordinal position, the column is numbered after the parent's existing columns.
		// For example, a parent holding 3 columns gives 4.
		if (obj != null)
			col.setColumnNumber(Integer.parseInt(obj.toString()));
		else
			col.setColumnNumber(parent.columns.size() + 1);

		//Column Name
		obj = col.getObject(rscolumns, "COLUMN_NAME", 4);
		if (obj != null) 
			col.setName(obj.toString());


		//Column Type Name
		try {
			obj = col.getObject(rscolumns, "TYPE_NAME", 6);
			if (obj != null) {
				col.setType(obj.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		//Column Precision / Length
		obj = col.getObject(rscolumns, "COLUMN_SIZE", 7);
		if (obj != null) {
			// COLUMN_SIZE becomes the precision for numeric types and the length for all others.
			// It is read after the type has been set.
			if (col.isNumeric())
				col.setPrecision(Integer.parseInt(obj.toString()));
			else
				col.setLength(Integer.parseInt(obj.toString()));
		}

		//Column Scale
		obj = col.getObject(rscolumns, "DECIMAL_DIGITS", 9);
		if (obj != null) {
			col.setScale(Integer.parseInt(obj.toString()));
		}

		//Column is nullable
		obj = col.getObject(rscolumns, "IS_NULLABLE", 18);
		if (obj != null) {
			// Only the exact string "YES" makes the column nullable. Any other value makes it not
			// nullable.
			if (obj.equals("YES")) col.setNullable(true);
			else col.setNullable(false);
		}

		//Default Value
		obj = col.getObject(rscolumns, "COLUMN_DEF", 13);
		if (obj != null) {
			String defValue = obj.toString();
			// A default written as the text "NULL" is not stored, so the column keeps no default.
			if (!defValue.equals("NULL")) {
				col.setDefaultValue(defValue);
			}
		}

		return col;
	}

	public Vector getColumns(TableDescriptor holder) {
		return sourceConnection.getColumns(holder);
	}

	public Vector getKeyNames() {
		return new Vector(1);
	}

	public k getSysTablesContainer() {
		return emptyContainer;
	}
	
	public k getColumnsContainer(String schemaname) {
		return emptyContainer;
	}

	protected k _kv(String schema_name) {
		return emptyContainer;
	}

	public Vector getIndexes(Table table) {
		return sourceConnection.getIndexes(table);
	}

	public Properties getIndexProperties(String index_id, String schema_name) {
		return new Properties();
	}

	public k getIndexPropertiesContainer(String index_id, String schema_name) {
		return emptyContainer;
	}

	public Properties getTableProperties(Table table) {
		return new Properties();
	}

	public k getTablePropertiesContainer(String schemaname, String tableId) {
		return emptyContainer;
	}
	
	public Vector getKeys(Table table) {
		return sourceConnection.getKeys(table);
	}
	
	public Vector getChecks(Table table) {
		return new Vector(1);
	}
	
	/**
	 * Returns the matching foreign-key rows. The result is null if the query failed or returned no
	 * result set.
	 */
	public k getPubForeignKeysContainer(String publicationId, String tableId) {

		k container = null;
		
		try {
			String query_name = "PubForeignKeysByPublicationIdAndTableId";
			String[] params = new String[]{publicationId, tableId};
			
			container = queryRows(query_name, params);

		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return container;
	}

	/**
	 * Same as getPubForeignKeysContainer, but for the publication's check constraints.
	 */
	public k getPubChecksContainer(String publicationId, String tableId) {

		k container = null;
		
		try {
			String query_name = "PubChecksByPublicationIdAndTableId";
			String[] params = new String[]{publicationId, tableId};
			
			container = queryRows(query_name, params);

		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return container;
	}
	
	/**
	 * Prepares the named statement only when the text held for that name differs from the name
	 * itself. Otherwise, or on failure (which is shown), it returns null, and queryRows turns that
	 * null into emptyContainer.
	 */
	public PreparedStatement getStoredPreparedStatement(String queryName) {
		PreparedStatement pstmt = null;
		
		try {
			if (!queryName.equals(statements.getStatementText(queryName)))
			    pstmt = getPreparedStatementOrThrow(queryName);
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return pstmt;
	}

	protected PreparedStatement getPreparedStatementOrThrow(String name) throws Exception {
		return statements.getPreparedStatement(name);
	}

	// No stored query text is kept for this connection type.
	private String getStatementText(String queryName) throws Exception  {
		return "";
	}
	
	protected k queryRows(String queryName) {
		return queryRows(queryName, (String)null);
	}

	/**
	 * Prints timing when showSQL is on, then passes the status, current batch, container and query
	 * status on to the calling data panel.
	 */
	public void dataFetchThreadStopped(int threadStatus, k container) {

		if (showSQL) {
			AppUI.out.println(getTimingString());
			AppUI.out.println();
		}

        callingDataPanel.dataFetchThreadStopped(threadStatus, aSqlBatch, container, getQueryStatus());
	}

	public void verifyStoredSchema() {
	}

	public void setVisualSchemaCreated(boolean create) {
		visualSchemaCreated = create;
	}

	/**
	 * The lookup statement itself is skipped, so it is never checked against its own text.
	 */
	public void verifyStoredStatement(String statementName) {

		if (statementName.equals("StatementTextByName"))	
			return;
	
		try {
			// Uppercased with Locale.ENGLISH so the stored name matches regardless of the default
			// locale. The SQL text is taken from the first column of the first row.
			k container = queryRows("StatementTextByName", new String[]{statementName.toUpperCase(Locale.ENGLISH)});

			if (container.getRowCount() == 0)	{
				// No statement text found.  Can't verify
				return;
			} else {
				Enumeration rows = container.getRows();
				a aRow = (a)rows.nextElement();
				String sqlText = (String)aRow.getRowObjects()[0];

				// A stored statement whose text differs from getStatementText's is dropped from the
				// sysvisual schema.
				if (!getStatementText(statementName).equals(sqlText)) {
					getContainer("drop statement sysvisual" + "." + statementName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public Vector getStoredStatementsAll() {
		return new Vector(1);
	}
	
	public Vector getStoredStatementsNonSystem() {
		return new Vector(1);
	}
	
	public Vector getJarFiles() {
		return new Vector(1);
	}

	public String getJarFileSavedName(String jarFileName) {
		return "";
	}
	
	public Vector getTriggers() {
		return new Vector(1);
	}

	/**
	 * Maps each "filename" row to a jar file the selected database already knows. Names it does
	 * not know are skipped. The list is replaced first.
	 */
	public Vector getPublicationJarFiles(Publication pub) {

		pub.setJarFiles(new Vector());

		try {
			Enumeration rows = queryRows("PubJarFilesByPublicationId", new String[]{pub.getId()}).getRows();

			while (rows.hasMoreElements()) {

				a row = (a)rows.nextElement();

				String jarFileName = (String)row.getObject("filename");
				db2j.s.JarFile file = selectedDatabase.getJarFile(jarFileName);
				if (file != null)
					pub.addJarFile(file).setStatusSaved();
			}	
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return pub.getJarFiles();
	}

	/**
	 * Rebuilds the publication's stored statements from its rows, marking each statement and its
	 * added entry saved.
	 */
	public Vector getPublicationStoredStatements(Publication pub) {

		pub.setStoredStatements(new Vector());

		try {
			Enumeration rows = queryRows("PubStoredStatementsByPublicationId", new String[]{pub.getId()}).getRows();

			while (rows.hasMoreElements()) {

				a row = (a)rows.nextElement();

				StoredStatement statement = new StoredStatement(row, selectedDatabase);
				statement.setStatusSaved();
				pub.addStoredStatement(statement).setStatusSaved();
			}	
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return pub.getStoredStatements();
	}
	
	/**
	 * Rebuilds the publication's trigger list from its rows. Each row becomes a new Trigger bound
	 * to the selected database.
	 */
	public Vector getPublicationTriggers(Publication pub) {

		pub.setTriggers(new Vector());

		try {

			Enumeration rows = queryRows("PubTriggerByPublicationId", new String[]{pub.getId()}).getRows();

			while (rows.hasMoreElements()) {

				a row = (a)rows.nextElement();

				String id = (String)row.getObject("itemid");
				Trigger trigger = new Trigger(row, selectedDatabase);
				trigger.setStatusSaved();

				pub.addTrigger(trigger).setStatusSaved();
			}	
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return pub.getTriggers();
	}
	
	public Vector getJarFileContents(db2j.s.JarFile file) {
		return new Vector(1);
	}

	public void compressTable(Table table, boolean vacuum) {
		//bypass
	}

	/**
	 * Checks the connection, then lets the superclass answer first, and returns its container when
	 * it is non-null. Otherwise it prepares the stored statement, binds each parameter as a string
	 * at positions 1 to n, and executes it. The compile, execute and result-set times and the
	 * update and row counts are kept in fields for getTimingString.
	 */
	protected k queryRows(String queryName, String[] params) {

		isConnectionClosed(con);

		k handler = null;

		try {
			if ((handler = super.queryRows(queryName, params)) != null)
				return handler;

			long startTime = System.currentTimeMillis();
			
			ResultSet rs;
			String queryText = getStatementText(queryName);

			StringBuffer modifiedQueryText = new StringBuffer();

			int currentSubstringStartPoint = 0;

			// Each parameter replaces a '?' in the stored text, wrapped in doubled single quotes,
			// so "name=?" with {"T"} becomes "name=''T''": the modified text that showSQL prints.
			// The statement itself gets the values bound as parameters. A null params array throws
			// here and ends in the catch below.
			for(int i=0; i< params.length; i++) {

				int startOfReplacement = queryText.indexOf('?', currentSubstringStartPoint);
				modifiedQueryText.append(queryText.substring(currentSubstringStartPoint, startOfReplacement));
				modifiedQueryText.append("''" + params[i] + "''");
				currentSubstringStartPoint = startOfReplacement + 1;
			}   
			modifiedQueryText.append(queryText.substring(currentSubstringStartPoint));
			
			String modText = modifiedQueryText.toString();
			
			// A missing prepared statement gives the shared empty container rather than null.
			PreparedStatement pstmt = getStoredPreparedStatement(queryName);

			if (pstmt == null) return emptyContainer;

			compileTime = System.currentTimeMillis() - startTime;

			if (showSQL) {
				AppUI.out.println("Original: ");
				AppUI.out.println(getStatementText(queryName));
				AppUI.out.println("Modified: ");
				AppUI.out.println(modText);
				
				if (params != null) {
					for (int i = 0; i < params.length; i++)
						AppUI.out.println("?" + (i + 1) + " = '" + params[i] + "'");
				}
			}
			
			startTime = System.currentTimeMillis();
			
			// Any running data-fetch thread is stopped before this statement executes on the
			// shared connection.
			stopDataThread();
			
			for (int i = 0; i < params.length; i++)
				pstmt.setString(i + 1, params[i]);
			pstmt.execute();

			executeTime = System.currentTimeMillis() - startTime;

			updateCount = pstmt.getUpdateCount();
			
			// An update count of -1 means the statement produced a result set. That set is read
			// fully into the container and then closed. For an update, the handler stays null.
			if (updateCount == -1) {
				rs = pstmt.getResultSet();
				handler = new k(rs);
				resultSetTime = handler.getResultSetTime();
				rowCount = handler.getRowCount();
				rs.close();
			}

			if (showSQL) {
				AppUI.out.println(getTimingString());
				AppUI.out.println();
			}

		} 
		catch (Exception ex) {
			// Failures are shown and give a null result, which several callers dereference
			// directly.
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return handler;
	}
	
	/**
	 * Looks up each "itemid" row as a trigger of the selected database and adds it to the
	 * publication's trigger list, which is not cleared first. The added entries are marked saved
	 * and also returned.
	 */
	public Vector getPublicationTargetDDLItems(Publication pub) {
		Vector items = new Vector();

		try {
			Enumeration rows = queryRows("PubTargetDDLbyPublicationId", new String[]{pub.getId()}).getRows();
			
			while (rows.hasMoreElements()) {
				a row = (a)rows.nextElement();
				
				String id = (String)row.getObject("itemid");
				db2j.s.Descriptor ddl = pub.addTrigger(selectedDatabase.getTriggerForId(id));
				ddl.setStatusSaved();
				items.addElement(ddl);
			}
			
		} catch (Exception ex) {
			JDBCDisplayUtil.ShowException(AppUI.out, ex);
		}

		return items;
	}

	public TargetDomainConnection() {
		super();
		// Marks the product and sets the double quote as the identifier quote string for this
		// connection type.
		product = PRODUCT_CLOUDSCAPE;
		cachedIdentifierQuoteString = "\"";
	}

}
