package db2j.ad;

import com.borland.jbcl.control.GridControl;
import com.borland.jbcl.control.StatusBar;
import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.types.UUID;
import com.ibm.db2j.ui.panel.DataPanel;
import com.ibm.db2j.util.JDBCDisplayUtil;

import db2j.s.StoredStatement;
import db2j.s.PublishedColumnHolder;
import db2j.s.Publication;
import db2j.s.Key;
import db2j.s.Table;
import db2j.s.Alias;
import db2j.s.HistoryManager;
import db2j.s.View;
import db2j.s.TableDescriptor;
import db2j.s.Check;
import db2j.s.Index;
import db2j.s.Trigger;
import db2j.s.ForeignKey;
import db2j.s.Schema;

import java.io.PrintStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Instances are stateful: the fields below hold the open connection, the last statement's timing
 * and counts, and driver capability flags. Later calls read what earlier calls left behind in
 * them.
 */
public class JdbcDomainConnection implements DomainConnection, DomainConnectionMarker {
    private static final String copyright = "(c) Copyright Example Company 2001. All Rights Reserved.";
    public static final int PRODUCT_UNKNOWN = 0;
    public static final int PRODUCT_CLOUDSCAPE = 1;
    public static final int PRODUCT_INFORMIX = 2;
    public static final int PRODUCT_DB2 = 3;
    public static final int PRODUCT_MS_ACCESS = 4;
    public static final int PRODUCT_MS_SQL_SERVER = 5;
    public static final int PRODUCT_MS_FOXPRO = 6;
    public static final int PRODUCT_ORACLE = 7;
    public static final int PRODUCT_SYBASE = 8;
    public static final int PRODUCT_INTERBASE = 9;
    public static final int PRODUCT_MYSQL = 10;
    /**
     * Display names indexed by the PRODUCT_ constants, so the entry order must match their values
     * 0 to 10. The texts are fetched through AppUI once, when the class is loaded.
     */
    static final String productNames[] = { AppUI.getTextMessage("CV_Unk"), AppUI.getTextMessage("CV_Cloudscape"), AppUI.getTextMessage("CV_INFORMIX"), AppUI.getTextMessage("CV_DB2"), AppUI.getTextMessage("CV_MSACCESS"), AppUI.getTextMessage("CV_MSSQLSERVER"), AppUI.getTextMessage("CV_MSFOXPRO"), AppUI.getTextMessage("CV_ORACLE"), AppUI.getTextMessage("CV_SYBASE"), AppUI.getTextMessage("CV_INTERBASE"), AppUI.getTextMessage("CV_MYSQL") };
    /**
     * Static, so every instance shares it; setSelectedDatabase clears it after opening a new
     * connection.
     */
    static boolean connectionReset = false;
    /**
     * Target type names. The mapping methods below return string literals with the same text
     * rather than these constants, so editing a constant here does not change what they return.
     */
    public static final String BLOB = "BLOB";
    public static final String BOOLEAN = "BOOLEAN";
    public static final String CLOB = "CLOB";
    public static final String INT = "INT";
    public static final String SMALLINT = "SMALLINT";
    public static final String TINYINT = "TINYINT";
    public static final String LONGINT = "LONGINT";
    public static final String BIGINT = "BIGINT";
    public static final String DECIMAL = "DECIMAL";
    public static final String DOUBLE_PRECISION = "DOUBLE PRECISION";
    public static final String REAL = "REAL";
    public static final String REF = "REF";
    public static final String CHAR = "CHAR";
    public static final String VARCHAR = "VARCHAR";
    public static final String LONG_VARCHAR = "LONG VARCHAR";
    public static final String NATIONAL_CHAR = "NATIONAL CHAR";
    public static final String NATIONAL_CHAR_VARYING = "NATIONAL CHAR VARYING";
    public static final String NATIONAL_LONGVARCHAR = "NATIONAL LONGVARCHAR";
    public static final String BIT = "BIT";
    public static final String BIT_VARYING = "BIT VARYING";
    public static final String LONG_BIT_VARYING = "LONG BIT VARYING";
    public static final String FLOAT = "FLOAT";
    public static final String DATE = "DATE";
    public static final String TIME = "TIME";
    public static final String TIMESTAMP = "TIMESTAMP";
    public static final String JAVATYPE = "JAVATYPE";
    /**
     * Passed as the holder argument to queryRows by recompileAll; queryRows in this class returns
     * null without running anything.
     */
    static String recompileAllStatement = "ALTER STATEMENT RECOMPILE ALL";
    protected HistoryManager historyManager = new HistoryManager();
    protected CustomTypeMap customTypeMap;
    /**
     * Set by setSelectedDatabase and importDatabaseFromJDBC; getColumnHolders, getKeys and the
     * row-based builders read it, so it has to be set before they run.
     */
    public db2j.s.Database selectedDatabase;
    /**
     * Created by setStatements; waitForPreparesToFinish and startPrepares delegate to it, so
     * getContainer, getQueryHistory and fillPanelFromQuery throw a NullPointerException until
     * setStatements has been called.
     */
    CatalogStatements statements;
    /**
     * When false, saveDomain skips running the save statements but still removes deleted children,
     * and the saveX methods still mark the descriptor saved.
     */
    boolean toDatabase = true;
    /**
     * The one connection used for all metadata reads and query execution; supplied through
     * setConnection or opened lazily by setSelectedDatabase while still null.
     */
    Connection con;
    Statement stmt;
    /**
     * Last result of getSysTablesContainer; a failed call leaves the previous value in place.
     */
    k sysTablesContainer;
    /**
     * Background fetcher started by the last fillPanelFromQuery that returned rows;
     * pauseDataThread, resumeTheDataThread, stopDataThread and getTimingString act on it.
     */
    DataFetchThread fetchDataInThread = null;
    DataPanel callingDataPanel = null;
    /**
     * The batch text given to fillPanelFromQuery, handed back to the data panel by
     * dataFetchThreadStopped.
     */
    String aSqlBatch;
    ResultSet aResultSet;
    /**
     * Milliseconds spent in prepareStatement and in execute by the last
     * executeAsPreparedStatement; the timing and status strings add resultSetTime to executeTime.
     */
    long compileTime;
    long executeTime;
    /**
     * Milliseconds spent reading results, set by getContainer or setResultSetTime and zeroed for
     * update statements.
     */
    long resultSetTime = 0L;
    int rowCount = 0;
    /**
     * Update count of the last statement; -1 means it produced a result set, in which case the
     * status methods report rowCount instead.
     */
    int updateCount;
    boolean visualSchemaCreated = false;
    db2j.bx.ProgressListener progressListener;
    /**
     * Stays PRODUCT_UNKNOWN until importDatabaseFromJDBC finds the product name ACCESS;
     * getIdentifierQuoteString reads it for its bracket fallback.
     */
    public int product = PRODUCT_UNKNOWN;
    public Vector schemas = null;
    /**
     * supportsGetPrimaryKeys and supportsGetImportedKeys start true and turn false the first time
     * the matching metadata call throws; after that, key lookups for every later table go through
     * the index-based fallbacks for the life of this instance.
     */
    public boolean supportsGetImportedKeys = true;
    public boolean supportsGetPrimaryKeys = true;
    public boolean supportsGetCrossReferences = true;
    /**
     * Set from supportsSchemasInTableDefinitions during an import; decides whether schemas are
     * created on the target.
     */
    public boolean supportsSchemas = false;
    /**
     * When non-null, getIdentifierQuoteString returns it for both the opening and the closing side
     * without asking the driver.
     */
    protected String cachedIdentifierQuoteString = null;
    String userName;
    String password;
    String urlString;
    String driverString;

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public void setCustomTypeMap(CustomTypeMap map) {
        customTypeMap = map;
    }

    public CustomTypeMap getCustomTypeMap() {
        return customTypeMap;
    }

    /**
     * Builds the catalog statement helper on the given connection, which need not be con. If the
     * constructor throws, statements keeps its previous value.
     */
    public void setStatements(Connection connection) throws Exception {
        statements = new CatalogStatements(connection);
    }

    public void setDriverString(String driverString) {
        this.driverString = driverString;
    }

    public String getDriverString() {
        return driverString;
    }

    public void setURL(String urlString) {
        this.urlString = urlString;
    }

    public String getURL() {
        return urlString;
    }

    public void setUsername(String username) {
        userName = username;
    }

    public String getUsername() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public static String getProdName(int index) {
        return productNames[index];
    }

    /**
     * Returns the shared static array itself, so a caller writing into it changes the names seen
     * by every instance and by getProdName.
     */
    public static String[] getProdNames() {
        return productNames;
    }

    public boolean saveDatabaseProps(Vector vector) throws Exception {
        return true;
    }

    /**
     * Loads a view's columns from driver metadata and wraps each row in a ColumnDescriptor tied to
     * the view. Any failure is shown on AppUI.out and yields an empty vector, so callers cannot
     * tell an error from a view without columns.
     */
    public Vector getViewColumns(View view) {
        try {
            String schema = view.getSchemaName();
            // In JDBC getColumns an empty schema pattern matches only objects without a schema,
            // while null drops the schema filter, so an empty name is widened to null.
            if (schema != null && schema.length() == 0) {
                schema = null;
            }
            ResultSet resultSet = con.getMetaData().getColumns(null, schema, view.getName(), null);
            k container = new k(resultSet);
            // The result set is closed as soon as the k object is built; rows are then read only
            // from that object.
            closeResultSet(resultSet);
            Enumeration rows = container.getRows();
            Vector columns = new Vector(container.getRowCount(), 1);
            while (rows.hasMoreElements()) {
                a row = (a) rows.nextElement();
                db2j.s.ColumnDescriptor column = new db2j.s.ColumnDescriptor(row, view);
                columns.addElement(column);
            }
            return columns;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
            return new Vector(1, 1);
        }
    }

    public Vector getViews() {
        return new Vector(1, 1);
    }

    public Vector getAliases() {
        return new Vector(1, 1);
    }

    /**
     * Wraps each row of getSchemas in a Schema. A failing metadata call is shown and leaves
     * resultSet null, which falls through to the empty vector; a failure while reading rows is
     * shown and the result set is closed before the empty vector is returned.
     */
    public Vector getSchemas() {
        ResultSet resultSet = null;
        try {
            try {
                resultSet = con.getMetaData().getSchemas();
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
            if (resultSet != null) {
                int columnCount = resultSet.getMetaData().getColumnCount();
                // The column count is only a capacity hint; the vector grows with the rows.
                Vector schemas = new Vector(columnCount + 1);
                while (resultSet.next()) {
                    Schema schema = new Schema(resultSet);
                    schemas.addElement(schema);
                }
                closeResultSet(resultSet);
                return schemas;
            }
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        closeResultSet(resultSet);
        return new Vector(1, 1);
    }

    /**
     * Lists tables and then views in two metadata passes, parenting each descriptor under the
     * matching group of selectedDatabase, which therefore has to be set. Returns {tables, views};
     * on any failure both entries are empty, dropping whatever the first pass found.
     */
    public Vector[] getColumnHolders() {
        ResultSet resultSet = null;
        try {
            String[] tableTypes = { "TABLE" };
            resultSet = con.getMetaData().getTables(null, null, null, tableTypes);
            Vector tables = new Vector();
            int columnCount = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                db2j.s.Descriptor table = buildTable(resultSet);
                tables.addElement(table);
                table.setParent(selectedDatabase.getTablesGroup());
            }
            closeResultSet(resultSet);
            String viewTypes[] = { "VIEW" };
            resultSet = con.getMetaData().getTables(null, null, null, viewTypes);
            Vector views = new Vector();
            columnCount = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                db2j.s.Descriptor view = buildView(resultSet);
                views.addElement(view);
                view.setParent(selectedDatabase.getViewsGroup());
            }
            Vector columnHolders[] = { tables, views };
            closeResultSet(resultSet);
            return columnHolders;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
            closeResultSet(resultSet);
            Vector columnHolders[] = { new Vector(1, 1), new Vector(1, 1) };
            return columnHolders;
        }
    }

    /**
     * Collects the TYPE_NAME of every row of the driver's getTypeInfo, in driver order; a failure
     * gives an empty vector after showing the error.
     */
    public Vector getColumnTypes() {
        try {
            ResultSet resultSet = con.getMetaData().getTypeInfo();
            k container = new k(resultSet);
            closeResultSet(resultSet);
            Enumeration rows = container.getRows();
            Vector types = new Vector(container.getRowCount(), 1);
            while (rows.hasMoreElements()) {
                a row = (a) rows.nextElement();
                types.addElement(row.getObject("TYPE_NAME"));
            }
            return types;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
            return new Vector(1, 1);
        }
    }

    /**
     * Reads a table's columns through buildColumn, marks each saved, and attaches each to
     * columnHolder as well as returning it. A null table name or any failure returns an empty
     * vector.
     */
    public Vector getColumns(TableDescriptor columnHolder) {
        ResultSet resultSet = null;
        try {
            String schema = null;
            // The schema filter is sent only when the driver accepts schema-qualified table names;
            // otherwise null asks for the table in any schema.
            if (con.getMetaData().supportsSchemasInTableDefinitions()) {
                schema = columnHolder.getSchemaName();
            }
            String table = columnHolder.getName();
            if (table == null) {
                return new Vector(1, 1);
            }
            resultSet = con.getMetaData().getColumns(null, schema, table, null);
            int columnCount = resultSet.getMetaData().getColumnCount();
            Vector columns = new Vector(columnCount, 1);
            while (resultSet.next()) {
                db2j.s.ColumnDescriptor column = buildColumn(resultSet, columnHolder);
                column.setStatusSaved();
                columnHolder.addColumn(column);
                columns.addElement(column);
            }
            closeResultSet(resultSet);
            return columns;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
            closeResultSet(resultSet);
            return new Vector(1, 1);
        }
    }

    /**
     * Snapshot of the driver's SYSTEM TABLE entries; null after a failure, which is shown on
     * AppUI.out.
     */
    public k getSysTablesContainer() {
        try {
            String[] tableTypes = { "SYSTEM TABLE" };
            ResultSet resultSet = con.getMetaData().getTables(null, null, null, tableTypes);
            k container = new k(resultSet);
            closeResultSet(resultSet);
            sysTablesContainer = container;
            return sysTablesContainer;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return null;
    }

    /**
     * Turns getIndexInfo rows for one table into Index descriptors, one per index name. A failing
     * metadata call is shown and gives an empty vector, and so does any later exception.
     */
    public Vector getIndexes(Table table) {
        try {
            String schema = null;
            if (con.getMetaData().supportsSchemasInIndexDefinitions()) {
                schema = table.getSchemaName();
            }
            ResultSet resultSet = null;
            try {
                // unique=false asks for all indexes, not just unique ones, and approximate=true
                // lets the driver return cached statistics instead of exact ones.
                resultSet = con.getMetaData().getIndexInfo(null, schema, table.getName(), false, true);
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
            Vector indexes = new Vector(2, 1);
            if (resultSet != null) {
                k container = new k(resultSet);
                closeResultSet(resultSet);
                Enumeration rows = container.getRows();
                Vector rowVector = new Vector(container.getRowCount(), 1);
                while (rows.hasMoreElements()) {
                    a row = (a) rows.nextElement();
                    // TYPE is read through toString so any numeric class the driver uses parses;
                    // rows of type 0, which JDBC uses for table statistics rather than an index,
                    // are skipped. A null TYPE throws and the whole call returns an empty vector.
                    int type = Short.parseShort(row.getObject("TYPE").toString());
                    if (type == 0) {
                        continue;
                    }
                    String index = row.getObject("INDEX_NAME").toString();
                    // When getPrimaryKeys is unavailable, rows named PrimaryKey or KeyIndex are
                    // kept out here; getPrimaryKeysFromIndexes turns the PrimaryKey rows into the
                    // table's primary key instead.
                    if (supportsGetPrimaryKeys != false || (!index.equals("PrimaryKey") && !index.equals("KeyIndex"))) {
                        rowVector.addElement(row);
                    }
                }
                int rowVectorSize = rowVector.size();
                int counter = 0;
                // buildIndex removes the first row and every row with the same INDEX_NAME, so each
                // pass yields one index; counter caps the passes at the starting row count in case
                // a pass removes nothing. Example: rows IX_A/c1, IX_A/c2, IX_B/c1 give IX_A on
                // (c1, c2) in the first pass and IX_B on c1 in the second, after which the vector
                // is empty.
                while (rowVector.size() > 0 && counter < rowVectorSize) {
                    counter++;
                    Index key = buildIndex(rowVector, table);
                    indexes.addElement(key);
                }
                return indexes;
            }
            return indexes;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return new Vector(1, 1);
    }

    /**
     * Returns the table's primary key followed by its foreign keys. Each metadata call that throws
     * is reported to the listener, turns its capability flag off and is replaced by the
     * index-based fallback for this and every later table.
     */
    public Vector getKeys(Table table) {
        try {
            String schema = null;
            if (con.getMetaData().supportsSchemasInIndexDefinitions()) {
                schema = table.getSchemaName();
            }
            // A schema named APP is dropped from the filter unless selectedDatabase knows a schema
            // of that name; the lookup also refreshes the shared schemas field.
            if (schema != null && schema.equals("APP")) {
                schemas = selectedDatabase.getSchemas();
                if (schemas == null || selectedDatabase.getSchemaForName(schema) == null) {
                    schema = null;
                }
            }
            ResultSet resultSet = null;
            Vector keys = new Vector(2, 1);
            if (supportsGetPrimaryKeys) {
                try {
                    resultSet = con.getMetaData().getPrimaryKeys(null, schema, table.getName());
                } catch (Exception ex) {
                    if (progressListener != null) {
                        progressListener.onSendBackMessage(table, ex);
                    }
                    supportsGetPrimaryKeys = false;
                    // The fallback result replaces keys, which holds nothing yet at this point.
                    keys = getPrimaryKeysFromIndexes(schema, table);
                }
                if (resultSet != null) {
                    k container = new k(resultSet);
                    closeResultSet(resultSet);
                    // An empty result means the table has no primary key, and no Key is added.
                    if (container.getRowCount() > 0) {
                        Key primaryKey = buildPrimaryKey(container, table);
                        keys.addElement(primaryKey);
                    }
                }
            } else {
                keys = getPrimaryKeysFromIndexes(schema, table);
            }
            if (supportsGetImportedKeys) {
                resultSet = null;
                try {
                    resultSet = con.getMetaData().getImportedKeys(null, schema, table.getName());
                } catch (Exception ex) {
                    if (progressListener != null) {
                        progressListener.onSendBackMessage(table, ex);
                    }
                    supportsGetImportedKeys = false;
                    // The fallback keys are appended after the primary key already in the vector.
                    keys.addAll(getForeignKeysFromIndexes(schema, table));
                    JDBCDisplayUtil.ShowException(AppUI.out, ex);
                }
                if (resultSet != null) {
                    k container = new k(resultSet);
                    closeResultSet(resultSet);
                    Enumeration rows = container.getRows();
                    Vector rowVector = new Vector(container.getRowCount(), 1);
                    while (rows.hasMoreElements()) {
                        rowVector.addElement(rows.nextElement());
                    }
                    // Each buildForeignKey call removes the rows sharing the first row's FK_NAME,
                    // so the vector shrinks as each key is built.
                    while (rowVector.size() > 0) {
                        ForeignKey foreignKey = buildForeignKey(rowVector, table);
                        keys.addElement(foreignKey);
                    }
                    return keys;
                }
            } else {
                keys.addAll(getForeignKeysFromIndexes(schema, table));
            }
            return keys;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return new Vector(1, 1);
    }

    /**
     * From here to getDatabaseProperty, catalog lookups return null, a new empty vector or an
     * empty string in this class.
     */
    public k getIndexPropertiesContainer(String schema, String indexName) {
        return null;
    }

    protected k getSystemContainer(String systemIdList) {
        return null;
    }

    protected k getChecksContainer(String tableId) {
        return null;
    }

    public Vector getStoredStatementsAll() {
        return new Vector(1, 1);
    }

    public Vector getStoredStatementsNonSystem() {
        return new Vector(1, 1);
    }

    public Vector getJarFiles() {
        return new Vector(1, 1);
    }

    public Vector getTriggers() {
        return new Vector(1, 1);
    }

    public Vector getPublications() {
        return new Vector(1, 1);
    }

    public Vector getPubColumnHolderColumns(PublishedColumnHolder pubHolder) {
        return new Vector(1, 1);
    }

    public Vector getPublicationTables(Publication publication) {
        return new Vector(1, 1);
    }

    public Vector getPublicationViews(Publication publication) {
        return new Vector(1, 1);
    }

    public Vector getPublicationAliases(Publication publication) {
        return new Vector(1, 1);
    }

    public Vector getPublicationParameters(Publication publication) {
        return new Vector(1, 1);
    }

    public Vector getPublicationJarFiles(Publication publication) {
        return new Vector(1, 1);
    }

    public Vector getPublicationStoredStatements(Publication publication) {
        return new Vector(1, 1);
    }

    public Vector getPublicationTriggers(Publication publication) {
        return new Vector(1, 1);
    }

    public String getDatabasePropValue(db2j.s.DatabaseProperty property) {
        return "";
    }

    public String getDatabasePropValueByStringProp(String s) {
        return "";
    }

    public String getDatabaseProperty(String str) {
        return "";
    }

    public void setConnection(Connection con) {
        this.con = con;
    }

    /**
     * Copies the source database behind con into db's engine connection: schemas, then tables with
     * their columns and optionally their rows, then primary keys, indexes, foreign keys and views,
     * each phase walking all tables before the next starts. db's domain connection is switched to
     * this object for reads and back to the engine for writes. Per-object failures are reported
     * and skipped, an error outside them is reported and rethrown, and an interrupt ends the
     * import with reportFailure.
     */
    public void importDatabaseFromJDBC(db2j.s.Database db, boolean importTableData, CustomTypeMap customMap) throws Exception {
        selectedDatabase = db;
        customTypeMap = customMap;
        // db has to be using an EngineDomainConnection; the cast runs before the try, so a
        // ClassCastException escapes without being reported.
        EngineDomainConnection domain = (EngineDomainConnection) db.getDomainConnection();
        try {
            db.getColumnTypes();
            // Each interrupt check returns without reportSuccess, so the listener sees onFailure
            // with the localized interruption message instead.
            if (Thread.currentThread().isInterrupted()) {
                reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                return;
            }
            DatabaseMetaData databaseMetaData = con.getMetaData();
            // The trimmed product name has to equal ACCESS exactly; once it does, the bracket
            // fallback in getIdentifierQuoteString can apply.
            if (databaseMetaData.getDatabaseProductName().trim().equals("ACCESS")) {
                product = PRODUCT_MS_ACCESS;
            }
            // count is the progress numerator shared by every phase; percentage is the denominator
            // for the schema step alone.
            int count = 0;
            int percentage = 100;
            try {
                // A failure here is reported and leaves supportsSchemas false, so no schemas are
                // created.
                supportsSchemas = databaseMetaData.supportsSchemasInTableDefinitions();
            } catch (Exception ex) {
                reportError(db, ex);
            }
            if (supportsSchemas) {
                // Schemas are listed through this connection and created on the engine one by one;
                // then db's schema list is cleared and read again while db uses the engine.
                db.setDomainConnection(this);
                schemas = db.getSchemas();
                Enumeration schemaEnum = schemas.elements();
                while (schemaEnum.hasMoreElements()) {
                    if (Thread.currentThread().isInterrupted()) {
                        reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                        return;
                    }
                    db2j.s.Descriptor schema = (Schema) schemaEnum.nextElement();
                    // APP, SYS and SYSVISUAL are not created.
                    if (schema.getName().equals("APP") || schema.getName().equals("SYS") || schema.getName().equals("SYSVISUAL")) {
                        continue;
                    }
                    try {
                        // doubleQuotes doubles any double quote inside the name so it stays one
                        // delimited identifier; a name my"s becomes "my""s".
                        String stmt = "CREATE SCHEMA \"" + doubleQuotes(schema.getName(), "\"") + "\"";
                        domain.executeAsPreparedStatement(stmt, null);
                    } catch (Exception ex) {
                        reportError(db, ex);
                    }
                    sendMessage(schema);
                }
                db.setDomainConnection(domain);
                db.setSchemas(null);
                try {
                    schemas = db.getSchemas();
                } catch (Exception ex) {
                    reportError(db, ex);
                }
                // With more than five schemas the bar starts at count 5; reportProgress(100, 5,
                // ...) reports 5 percent, otherwise 0 percent.
                if (schemas.size() > 5) {
                    count = 5;
                }
                reportProgress(percentage, count, AppUI.getTextMessage("CV_SchemaImpComplete"));
            }
            db.setDomainConnection(this);
            Vector tables = db.getTables();
            Enumeration tableEnum = tables.elements();
            // Each table is budgeted five progress steps, and every later phase resets numTables
            // to count plus the remaining steps, so each phase advances one step per table.
            // Example with 10 tables and no schema step: this phase ends at 10/50 = 20%, then keys
            // reach 20/50, indexes 30/50 and foreign keys 40/50 = 80%.
            int numTables = tables.size() * 5;
            while (tableEnum.hasMoreElements()) {
                if (Thread.currentThread().isInterrupted()) {
                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                    return;
                }
                // count stops one short of numTables, so no phase reports 100% before the final
                // call at the end.
                if (count < numTables - 1) {
                    count++;
                }
                Table table = (Table) tableEnum.nextElement();
                try {
                    // A null or empty name is thrown into the local catch, where the table is
                    // reported, detached from its parent and skipped.
                    if (table.getName() == null) {
                        throw new Exception(AppUI.getTextMessage("CV_TableNameNull"));
                    }
                    if (table.getName().length() == 0) {
                        throw new Exception(AppUI.getTextMessage("CV_TableNameEmpty"));
                    }
                } catch (Exception ex) {
                    reportError(table, ex);
                    table.removeFromParent();
                    continue;
                }
                sendMessage(table);
                // The table and, below, each of its columns are marked added before the engine
                // save.
                table.setStatusAdded();
                db.setDomainConnection(this);
                Vector columns = getColumns(table);
                Enumeration columnEnum = columns.elements();
                while (columnEnum.hasMoreElements()) {
                    if (Thread.currentThread().isInterrupted()) {
                        reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                        return;
                    }
                    db2j.s.ColumnDescriptor column = (db2j.s.ColumnDescriptor) columnEnum.nextElement();
                    sendMessage(column);
                    column.setStatusAdded();
                }
                // With importTableData the engine runs INSERT ... SELECT over an EXTERNALQUERY
                // that reads the source through its URL, so rows go from source to engine without
                // passing through this object. The URL and the source query are embedded as
                // single-quoted literals, hence the doubled single quotes.
                if (importTableData) {
                    try {
                        sendMessage(table);
                        String tableName = table.getName();
                        db.setDomainConnection(domain);
                        domain.saveTable(table);
                        Connection target = domain.getConnection();
                        Statement ts = target.createStatement();
                        try {
                            // Example: table A'B with a driver quote string of " gives SELECT *
                            // FROM "A'B", which becomes the literal 'SELECT * FROM "A''B"' inside
                            // the INSERT.
                            String sourceQuery = "SELECT * FROM " + quoteSourceIdentifier(tableName);
                            String query = "INSERT INTO " + table.getDelimitedNameWithSchema() + " SELECT * FROM NEW EXTERNALQUERY('" + doubleQuotes(getURL(), "'") + "', '" + doubleQuotes(sourceQuery, "'") + "') AS EQ";
                            ts.executeUpdate(query);
                        } catch (Exception ex) {
                            // A failed copy is reported but the table is still marked saved below,
                            // unless the thread was interrupted, in which case the statement is
                            // closed and the import ends.
                            reportError(table, ex);
                            if (Thread.currentThread().isInterrupted()) {
                                reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                                ts.close();
                                return;
                            }
                        }
                        ts.close();
                    } catch (Exception ex) {
                        // A failed saveTable skips the table without marking it saved and moves
                        // on.
                        reportError(table, ex);
                        reportProgress(numTables, count, "");
                        if (Thread.currentThread().isInterrupted()) {
                            reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                            return;
                        }
                        continue;
                    }
                    table.setStatusSaved();
                    reportProgress(numTables, count, "");
                } else {
                    // Without data, only the table definition is saved on the engine.
                    try {
                        sendMessage(table);
                        db.setDomainConnection(domain);
                        domain.saveTable(table);
                    } catch (Exception ex) {
                        reportError(table, ex);
                        reportProgress(numTables, count, "");
                        if (Thread.currentThread().isInterrupted()) {
                            reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                            return;
                        }
                        continue;
                    }
                    table.setStatusSaved();
                    reportProgress(numTables, count, "");
                }
            }
            // counter is shared by the key, index and foreign key phases, so rename suffixes keep
            // rising across the whole import instead of restarting per object.
            int counter = 0;
            // The later phases read the table list with db on the engine connection, then read
            // keys, indexes and foreign keys of each table from the source through this object.
            db.setDomainConnection(domain);
            tables = db.getTables();
            tableEnum = tables.elements();
            numTables = count + tables.size() * 4;
            while (tableEnum.hasMoreElements()) {
                if (Thread.currentThread().isInterrupted()) {
                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                    return;
                }
                if (count < numTables - 1) {
                    count++;
                }
                Table table = (Table) tableEnum.nextElement();
                sendMessage(table);
                db.setDomainConnection(this);
                // Keys come from the source and replace the table's key list before each is saved
                // on the engine.
                Vector keys = getPrimaryKeys(table);
                table.setKeys(keys);
                Enumeration keyEnum = table.getKeys().elements();
                while (keyEnum.hasMoreElements()) {
                    if (Thread.currentThread().isInterrupted()) {
                        reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                        return;
                    }
                    Key key = (Key) keyEnum.nextElement();
                    try {
                        db.setDomainConnection(domain);
                        sendMessage(key);
                        String name = key.getName();
                        String newKey = "";
                        // Retries the save until it succeeds. On state X0Y32 the key takes its
                        // original name plus the next counter value; because name is captured
                        // before the loop, suffixes replace rather than stack, e.g. PK, then PK1,
                        // then PK2. Any other SQLException is rethrown to the outer catch, which
                        // reports it and moves on with this key unsaved.
                        while (true) {
                            try {
                                key.setStatusAdded();
                                domain.saveKey(key);
                            } catch (SQLException ex) {
                                db2j.bx.h.debug("Error creating primary key, sql state: " + ex.getSQLState());
                                reportError(key, ex);
                                if (Thread.currentThread().isInterrupted()) {
                                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                                    return;
                                }
                                // name already in use: retry with a numbered name
                                if (ex.getSQLState().equals("X0Y32")) {
                                    counter++;
                                    newKey = Integer.toString(counter);
                                    key.setName(name + newKey);
                                    continue;
                                }
                                throw ex;
                            }
                            break;
                        }
                        key.setStatusSaved();
                    } catch (Exception ex) {
                        reportError(key, ex);
                        if (Thread.currentThread().isInterrupted()) {
                            reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                            return;
                        }
                    }
                }
                reportProgress(numTables, count, "");
            }
            db.setDomainConnection(domain);
            tables = db.getTables();
            tableEnum = tables.elements();
            numTables = count + tables.size() * 3;
            while (tableEnum.hasMoreElements()) {
                if (Thread.currentThread().isInterrupted()) {
                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                    return;
                }
                if (count < numTables - 1) {
                    count++;
                }
                Table table = (Table) tableEnum.nextElement();
                sendMessage(table);
                db.setDomainConnection(this);
                Vector indexes = getIndexes(table);
                table.setIndexes(indexes);
                Enumeration indexEnum = table.getIndexes().elements();
                while (indexEnum.hasMoreElements()) {
                    Index index = (Index) indexEnum.nextElement();
                    try {
                        db.setDomainConnection(domain);
                        sendMessage(index);
                        String name = index.getName();
                        String newName = "";
                        // Same rename retry as for keys, plus a second recovery: on state 23L01
                        // the index is made non-unique and saved again. Any other state is
                        // rethrown to the outer catch, which reports the index and goes on to the
                        // next one.
                        while (true) {
                            try {
                                index.setStatusAdded();
                                domain.saveIndex(index);
                            } catch (SQLException ex) {
                                db2j.bx.h.debug("Error creating index, sql state: " + ex.getSQLState());
                                reportError(index, ex);
                                if (Thread.currentThread().isInterrupted()) {
                                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                                    return;
                                }
                                boolean again = false;
                                if (ex.getSQLState().equals("X0Y32")) {
                                    counter++;
                                    newName = Integer.toString(counter);
                                    index.setName(name + newName);
                                    again = true;
                                } else {
                                    // duplicate values: retry as a non-unique index
                                    if (!ex.getSQLState().equals("23L01")) {
                                        throw ex;
                                    }
                                    index.setType("Non-unique");
                                    index.setUnique(false);
                                    again = true;
                                }
                                if (again) {
                                    continue;
                                }
                            }
                            index.setStatusSaved();
                            break;
                        }
                    } catch (Exception ex) {
                        reportError(index, ex);
                        reportProgress(numTables, count, "");
                        if (Thread.currentThread().isInterrupted()) {
                            reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                            return;
                        }
                    }
                }
                reportProgress(numTables, count, "");
            }
            db.setDomainConnection(domain);
            tables = db.getTables();
            tableEnum = tables.elements();
            numTables = count + tables.size() * 2;
            while (tableEnum.hasMoreElements()) {
                if (Thread.currentThread().isInterrupted()) {
                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                    return;
                }
                if (count < numTables - 1) {
                    count++;
                }
                Table table = (Table) tableEnum.nextElement();
                sendMessage(table);
                db.setDomainConnection(this);
                // Foreign keys come from the source; getForeignKeys may fall back to index-name
                // guesses when the driver rejects getImportedKeys.
                Vector fKeys = getForeignKeys(table);
                Enumeration fKeyEnum = fKeys.elements();
                while (fKeyEnum.hasMoreElements()) {
                    if (Thread.currentThread().isInterrupted()) {
                        reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                        return;
                    }
                    ForeignKey fKey = (ForeignKey) fKeyEnum.nextElement();
                    try {
                        db.setDomainConnection(domain);
                        sendMessage(fKey);
                        // A referenced key still in the added state is saved first, with the same
                        // rename retry, so the engine has it before the constraint that points at
                        // it.
                        if (fKey.getReferencedKey() != null) {
                            if (fKey.getReferencedKey().isAdded()) {
                                Key referencedKey = fKey.getReferencedKey();
                                String name = referencedKey.getName();
                                String newKey = "";
                                while (true) {
                                    try {
                                        referencedKey.setStatusAdded();
                                        domain.saveKey(referencedKey);
                                    } catch (SQLException ex) {
                                        db2j.bx.h.debug("Error creating foreign key, sql state: " + ex.getSQLState());
                                        reportError(referencedKey, ex);
                                        if (Thread.currentThread().isInterrupted()) {
                                            reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                                            return;
                                        }
                                        if (ex.getSQLState().equals("X0Y32")) {
                                            counter++;
                                            newKey = Integer.toString(counter);
                                            referencedKey.setName(name + newKey);
                                            continue;
                                        }
                                        throw ex;
                                    }
                                    break;
                                }
                                referencedKey.setStatusSaved();
                            }
                        }
                        String name = fKey.getName();
                        String newKey = "";
                        while (true) {
                            try {
                                fKey.setStatusAdded();
                                domain.saveKey(fKey);
                            } catch (SQLException ex) {
                                reportError(fKey, ex);
                                if (Thread.currentThread().isInterrupted()) {
                                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                                    return;
                                }
                                if (ex.getSQLState().equals("X0Y32")) {
                                    counter++;
                                    newKey = Integer.toString(counter);
                                    fKey.setName(name + newKey);
                                    continue;
                                }
                                throw ex;
                            }
                            break;
                        }
                        fKey.setStatusSaved();
                    } catch (Exception ex) {
                        reportError(fKey, ex);
                        if (Thread.currentThread().isInterrupted()) {
                            reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                            return;
                        }
                    }
                }
                reportProgress(numTables, count, "");
            }
            // Views are saved after all tables, keys and indexes; a view that fails is reported
            // and left unsaved.
            Vector views = db.getViews();
            Enumeration viewEnum = views.elements();
            db.setDomainConnection(domain);
            numTables = count + views.size();
            while (viewEnum.hasMoreElements()) {
                if (Thread.currentThread().isInterrupted()) {
                    reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                    return;
                }
                if (count < numTables - 1) {
                    count++;
                }
                View view = (View) viewEnum.nextElement();
                view.setStatusAdded();
                try {
                    sendMessage(view);
                    domain.saveView(view);
                } catch (Exception ex) {
                    reportError(view, ex);
                    reportProgress(numTables, count, "");
                    if (Thread.currentThread().isInterrupted()) {
                        reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                        return;
                    }
                    continue;
                }
                view.setStatusSaved();
                reportProgress(numTables, count, "");
            }
        } catch (Exception ex) {
            // Reported, db restored to the engine, and rethrown unless the thread was interrupted,
            // in which case the import ends with reportFailure instead.
            reportError(db, ex);
            db.setDomainConnection(domain);
            if (Thread.currentThread().isInterrupted()) {
                reportFailure(AppUI.getTextMessage("CV_UsrIntr"));
                return;
            }
            throw ex;
        } finally {
            // Runs on every exit, including the early returns on interrupt, so db is left on the
            // engine connection.
            db.setDomainConnection(domain);
        }
        db.setDomainConnection(domain);
        // Reached only when nothing returned early or threw: progress jumps to 100% and success is
        // reported with an empty message.
        reportProgress(100, 100, "");
        reportSuccess("");
    }

    /**
     * Quotes a source identifier with the driver's own quote strings, doubling any closing quote
     * inside it; a missing or empty quote string leaves the name bare. Example with the bracket
     * fallback: a]b becomes [a]]b].
     */
    private String quoteSourceIdentifier(String name) {
        String open = getIdentifierQuoteString(true);
        String close = getIdentifierQuoteString(false);
        if (open == null || close == null || open.length() == 0 || close.length() == 0) {
            return name;
        }
        return open + doubleQuotes(name, close) + close;
    }

    /**
     * Escapes quote inside text by doubling each occurrence. Example: for it's and quote ', the
     * text up to and including the quote is copied, the quote is appended again, then the rest
     * follows, giving it''s. null text comes back as is, and an empty quote is returned early
     * because indexOf of an empty string would match at start forever.
     */
    private static String doubleQuotes(String text, String quote) {
        if (text == null || quote.length() == 0) {
            return text;
        }
        StringBuffer buf = new StringBuffer(text.length());
        int start = 0;
        int pos;
        while ((pos = text.indexOf(quote, start)) != -1) {
            buf.append(text.substring(start, pos + quote.length())).append(quote);
            start = pos + quote.length();
        }
        buf.append(text.substring(start));
        return buf.toString();
    }

    /**
     * Maps a java.sql.Types code plus the driver's type name to a target type name. Codes not
     * listed, and OTHER (1111) or JAVA_OBJECT (2000) names that no rule matches, fall through to
     * JAVATYPE. Each OTHER or JAVA_OBJECT mapping is recorded on the column as an SQLWarning
     * through setErrMsg; typeName must be non-null on that path.
     */
    public String getColumnTypeByJdbcTypeIndex(db2j.s.ColumnDescriptor column, int i, String typeName) {
        switch(i) {
            case 1111:
            case 2000:
                // Without a custom map, names containing a dot (char 46) stay JAVATYPE, and others
                // are matched by prefix in the order below, first fit wins: BOOLEAN_FLAG gives
                // BOOLEAN and LONGINTEGER gives BIGINT, while LONGVARCHAR matches no rule.
                if (customTypeMap == null) {
                    // Locale.ENGLISH keeps upper-casing independent of the default locale, where
                    // for instance Turkish maps i to a dotted capital.
                    String name = typeName.toUpperCase(Locale.ENGLISH);
                    int dotIndex = name.indexOf(46);
                    if (dotIndex != -1) {
                        break;
                    }
                    if (name.startsWith("BOOL")) {
                        setErrMsg(column, new SQLWarning("JDBC Driver reports 'OTHER' for data type " + typeName + ". Mapping it to Cloudscape " + "BOOLEAN"));
                        return "BOOLEAN";
                    }
                    if (name.startsWith("INT")) {
                        setErrMsg(column, new SQLWarning("JDBC Driver reports 'OTHER' for data type " + typeName + ". Mapping it to Cloudscape " + "INT"));
                        return "INT";
                    }
                    if (name.startsWith("BIN")) {
                        setErrMsg(column, new SQLWarning("JDBC Driver reports 'OTHER' for data type " + typeName + ". Mapping it to Cloudscape " + "BIT"));
                        return "BIT";
                    }
                    if (name.startsWith("LONG") && name.indexOf("INT") > 0) {
                        setErrMsg(column, new SQLWarning("JDBC Driver reports 'OTHER' for data type " + typeName + ". Mapping it to Cloudscape " + "BIGINT"));
                        return "BIGINT";
                    }
                    if (name.startsWith("GUID")) {
                        setErrMsg(column, new SQLWarning("JDBC Driver reports 'OTHER' for data type " + typeName + ". Mapping it to Cloudscape " + "BIGINT"));
                        return "BIGINT";
                    }
                    break;
                } else {
                    // With a custom map only the map is consulted; a null mapping falls through to
                    // JAVATYPE without a warning.
                    String cloudscapeType = customTypeMap.getMappedType(typeName);
                    if (cloudscapeType != null) {
                        setErrMsg(column, new SQLWarning("JDBC Driver reports 'OTHER' for data type " + typeName + ". Mapping it to Cloudscape " + cloudscapeType + " based on the specified custom type map."));
                        return cloudscapeType;
                    } else {
                        break;
                    }
                }
            case 2004:
                return "BLOB";
            case 2005:
                return "CLOB";
            // BOOLEAN (16) and BIT (-7) both map to BOOLEAN.
            case 16:
            case -7:
                return "BOOLEAN";
            case -6:
                return "TINYINT";
            case 5:
                return "SMALLINT";
            case 4:
                return "INT";
            case -5:
                return "BIGINT";
            // VARBINARY (-3) maps to LONG BIT VARYING like LONGVARBINARY (-4), while BINARY (-2)
            // maps to BIT.
            case -3:
                return "LONG BIT VARYING";
            case -2:
                return "BIT";
            case -1:
                return "LONG VARCHAR";
            case 1:
                return "CHAR";
            case 12:
                return "VARCHAR";
            // DECIMAL and NUMERIC both map to DECIMAL.
            case 3:
            case 2:
                return "DECIMAL";
            case 7:
                return "REAL";
            case 6:
                return "FLOAT";
            case 8:
                return "DOUBLE PRECISION";
            case 91:
                return "DATE";
            case 92:
                return "TIME";
            case 93:
                return "TIMESTAMP";
            case 0:
                return "NULL";
            case -4:
                return "LONG BIT VARYING";
        }
        return "JAVATYPE";
    }

    /**
     * When both the stored error info and msg are SQLExceptions, SQLWarning included, msg is
     * linked at the end of the existing chain so earlier messages stay; otherwise msg replaces the
     * stored info. Exceptions are then reported to the listener as errors and anything else is
     * sent as a message.
     */
    public void setErrMsg(db2j.s.Descriptor obj, Object msg) {
        Object object = obj.getErrInfo();
        if (object != null && object instanceof SQLException && msg instanceof SQLException) {
            SQLException ex = (SQLException) object;
            while (ex.getNextException() != null) {
                ex = ex.getNextException();
            }
            ex.setNextException((SQLException) msg);
        } else {
            obj.setErrInfo(msg);
        }
        if (msg instanceof Exception) {
            reportError(obj, (Exception) msg);
        } else {
            sendMessage(msg);
        }
    }

    /**
     * Picks a target type from a value's runtime class; null or any class not listed gives null.
     * Strings map to LONG VARCHAR whatever their length. Timestamp and Time extend java.util.Date
     * rather than java.sql.Date, so the Date test does not hide them.
     */
    public String mapJavaTypeToCloudscape(Object object) {
        String type = null;
        if (object instanceof String) {
            type = "LONG VARCHAR";
        } else if (object instanceof Blob) {
            type = "BLOB";
        } else if (object instanceof Boolean) {
            type = "BOOLEAN";
        } else if (object instanceof Clob) {
            type = "CLOB";
        } else if (object instanceof Byte) {
            type = "TINYINT";
        } else if (object instanceof Short) {
            type = "SMALLINT";
        } else if (object instanceof Integer) {
            type = "INT";
        } else if (object instanceof Long) {
            type = "BIGINT";
        } else if (object instanceof Float) {
            type = "FLOAT";
        } else if (object instanceof Double) {
            type = "DOUBLE PRECISION";
        } else if (object instanceof byte[]) {
            type = "LONG BIT VARYING";
        } else if (object instanceof Date) {
            type = "DATE";
        } else if (object instanceof Time) {
            type = "TIME";
        } else if (object instanceof Timestamp) {
            type = "TIMESTAMP";
        }
        return type;
    }

    /**
     * Converts a JDBC type name to a target type name; the first matching rule wins and an
     * unmatched type is returned unchanged. typeName is upper-cased only for the BOOL test, so the
     * COUNTER and date rules are case-sensitive: (OTHER, SMALLDATETIME) gives TIMESTAMP but
     * (OTHER, datetime) stays OTHER. typeName must be non-null, since it is upper-cased first.
     */
    public static String mapJDBCTypeToCloudscape(String type, String typeName) {
        String name = typeName.toUpperCase(Locale.ENGLISH);
        if (name.startsWith("BOOL")) {
            type = "BOOLEAN";
        } else if (type.equals("BIT")) {
            type = "BOOLEAN";
        } else if (type.equals("BIGINT")) {
            type = "BIGINT";
        } else if (type.equals("BLOB")) {
            type = "BLOB";
        } else if (type.equals("CLOB")) {
            type = "CLOB";
        } else if (type.equals("INTEGER")) {
            type = "INT";
        } else if (type.equals("DOUBLE")) {
            type = "DOUBLE PRECISION";
        } else if (type.equals("BINARY")) {
            type = "BIT";
        } else if (type.equals("VARBINARY")) {
            type = "BIT VARYING";
        } else if (type.equals("LONGVARCHAR")) {
            type = "LONG VARCHAR";
        } else if (type.equals("LONGVARBINARY")) {
            type = "LONG BIT VARYING";
        } else if ((type.equals("OTHER") || type.length() == 0) && typeName != null && typeName.length() > 0) {
            if (typeName.equals("COUNTER")) {
                type = "INT";
            } else if (typeName.equals("DATETIME") || (typeName.endsWith("TIME")) || typeName.startsWith("DATE")) {
                type = "TIMESTAMP";
            }
        }
        return type;
    }

    /**
     * Each reporting helper here does nothing when no listener is set.
     */
    protected void sendMessage(Object msg) {
        if (progressListener != null) {
            progressListener.onSendBackMessage(this, msg);
        }
    }

    protected void reportError(db2j.s.Descriptor obj, Exception ex) {
        if (progressListener != null) {
            progressListener.onSendBackMessage(obj, ex);
        }
    }

    /**
     * Passes the percentage i / numElements * 100 computed in double: 3 of 12 gives 25.0, and
     * numElements 0 gives Infinity, or NaN for 0 of 0.
     */
    protected void reportProgress(int numElements, int i, Object data) {
        if (progressListener != null) {
            progressListener.onProgress(this, ((double) i / numElements) * 100.0, data);
        }
    }

    protected void reportSuccess(Object data) {
        if (progressListener != null) {
            progressListener.onSuccess(this, data);
        }
    }

    protected void reportFailure(Object data) {
        if (progressListener != null) {
            progressListener.onFailure(this, data);
        }
    }

    /**
     * Reads at most one row of the table and retypes its columns from the Java classes of that
     * row's values. Returns true only when a row was read and the matching succeeded; every error,
     * including a failure to create the statement, is swallowed and yields false.
     */
    public boolean resetColumnTypesToMatchData(Table table, String typeName) {
        boolean dataFound = false;
        try {
            Statement statement = con.createStatement();
            try {
                if (statement == null) {
                    return false;
                }
                String statementString = "SELECT * FROM " + table.getDelimitedName();
                // setMaxRows(1) limits the driver to one row, since only the first row's values
                // are inspected.
                statement.setMaxRows(1);
                ResultSet resultSet = statement.executeQuery(statementString);
                if (resultSet != null) {
                    if (resultSet.next()) {
                        dataFound = matchTableColumnsAndColumnTypesToData(table, resultSet);
                    }
                }
                closeResultSet(resultSet);
            } catch (Exception ex) {
            }
            // Reached after the inner catch swallows any query failure, so the statement is closed
            // either way.
            if (statement != null) {
                statement.close();
            }
        } catch (Exception ex) {
        }
        return dataFound;
    }

    /**
     * Aligns the table's columns with the result set's current row by position, not by name. A
     * table without columns is left alone and reported as matched. Example: a 3-value row and a
     * 2-column table gain one blank column, then columns 1 to 3 take their types from values 1 to
     * 3.
     */
    public boolean matchTableColumnsAndColumnTypesToData(Table table, ResultSet resultSet) {
        if (!table.hasColumns()) {
            return true;
        }
        try {
            int columnCount = resultSet.getMetaData().getColumnCount();
            if (table.getColumns().size() != columnCount) {
                if (progressListener != null) {
                    progressListener.onSendBackMessage(table, AppUI.getTextMessage("CV_TableSchemaNotMatchColCount", table.getName()));
                }
                // Blank columns are added one at a time, telling the listener each time, until the
                // table is no shorter than the row.
                while (columnCount > table.getColumns().size()) {
                    db2j.s.ColumnDescriptor c = new db2j.s.ColumnDescriptor(table);
                    table.addColumn(c);
                    if (progressListener != null) {
                        progressListener.onSendBackMessage(table, AppUI.getTextMessage("CV_AddingColToTable", c.getName(), table.getName()));
                    }
                }
            }
            Enumeration columnEnum = table.getColumns().elements();
            int index = 0;
            while (columnEnum.hasMoreElements()) {
                db2j.s.ColumnDescriptor c = (db2j.s.ColumnDescriptor) columnEnum.nextElement();
                index++;
                // Table columns beyond the row's width stop the loop and keep their types.
                if (index > columnCount) {
                    break;
                }
                Object object = resultSet.getObject(index);
                String type = mapJavaTypeToCloudscape(object);
                // A null value, or a class mapJavaTypeToCloudscape does not know, leaves the
                // column's type as it was.
                if (type != null) {
                    if (!type.equals("DECIMAL") || !c.isNumeric()) {
                        setColumnTypeByTypeName(c, type);
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            if (progressListener != null) {
                progressListener.onSendBackMessage(table, ex);
            }
            return false;
        }
    }

    /**
     * i is the 1-based JDBC column position; a failure is reported and the name is left unchanged.
     */
    public void setColumnName(db2j.s.ColumnDescriptor column, ResultSetMetaData metaData, int i) {
        try {
            column.setName(metaData.getColumnName(i));
        } catch (Exception ex) {
            if (progressListener != null) {
                progressListener.onSendBackMessage(column, ex);
            }
        }
    }

    /**
     * Uses the driver's own type name verbatim, without mapping; failures are ignored.
     */
    public void setColumnType(db2j.s.ColumnDescriptor column, ResultSetMetaData metaData, int i) {
        try {
            metaData.getColumnType(i);
            column.setType(metaData.getColumnTypeName(i));
        } catch (Exception ex) {
        }
    }

    public void setColumnTypeByTypeName(db2j.s.ColumnDescriptor column, String typeName) {
        column.setType(typeName);
    }

    /**
     * Returns the driver's quote string trimmed. When the driver reports none and product is
     * PRODUCT_MS_ACCESS, it returns [ for the opening side and ] for the closing side. A metadata
     * failure yields "", which quoteSourceIdentifier treats as "don't quote".
     */
    public String getIdentifierQuoteString(boolean openingQuote) {
        if (cachedIdentifierQuoteString != null) {
            return cachedIdentifierQuoteString;
        }
        try {
            String ident = con.getMetaData().getIdentifierQuoteString();
            if (ident != null) {
                // JDBC drivers report a single space when they do not support quoted identifiers;
                // trimming turns that into an empty string.
                ident = ident.trim();
            }
            // product is set to PRODUCT_MS_ACCESS only by importDatabaseFromJDBC, when the product
            // name is ACCESS, so before an import this fallback never applies.
            if ((ident == null || ident.length() == 0) && product == PRODUCT_MS_ACCESS) {
                ident = openingQuote ? "[" : "]";
            }
            return ident;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return "";
    }

    public void setProgressListener(db2j.bx.ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Only one listener is kept, so adding replaces any previous one, exactly like
     * setProgressListener.
     */
    public void addProgressListener(db2j.bx.ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Clears the listener only when the same instance is passed.
     */
    public void removeProgressListener(db2j.bx.ProgressListener listener) {
        if (progressListener == listener) {
            progressListener = null;
        }
    }

    public db2j.bx.ProgressListener getProgressListener() {
        return progressListener;
    }

    /**
     * Foreign keys alone, with the same flag handling as getKeys: a failing getImportedKeys is
     * reported, shown, turns supportsGetImportedKeys off and moves this and later tables to
     * getForeignKeysFromIndexes.
     */
    public Vector getForeignKeys(Table table) {
        try {
            String schema = null;
            if (con.getMetaData().supportsSchemasInIndexDefinitions()) {
                schema = table.getSchemaName();
            }
            ResultSet resultSet = null;
            Vector foreignKeys = new Vector(2, 1);
            if (supportsGetImportedKeys) {
                try {
                    resultSet = con.getMetaData().getImportedKeys(null, schema, table.getName());
                } catch (Exception ex) {
                    if (progressListener != null) {
                        progressListener.onSendBackMessage(table, ex);
                    }
                    supportsGetImportedKeys = false;
                    foreignKeys = getForeignKeysFromIndexes(schema, table);
                    JDBCDisplayUtil.ShowException(AppUI.out, ex);
                }
                // After the fallback ran, resultSet is still null and the fallback keys are
                // returned below.
                if (resultSet != null) {
                    k container = new k(resultSet);
                    closeResultSet(resultSet);
                    Enumeration rows = container.getRows();
                    Vector rowVector = new Vector(container.getRowCount(), 1);
                    while (rows.hasMoreElements()) {
                        rowVector.addElement(rows.nextElement());
                    }
                    int rowVectorSize = rowVector.size();
                    int counter = 0;
                    // Each pass builds one key from the rows sharing the first row's FK_NAME and
                    // removes them; counter stops after as many passes as there were rows even if
                    // a pass removes nothing.
                    while (rowVector.size() > 0 && counter < rowVectorSize) {
                        counter++;
                        ForeignKey thisKey = buildForeignKey(rowVector, table);
                        foreignKeys.addElement(thisKey);
                    }
                    return foreignKeys;
                }
            } else {
                foreignKeys = getForeignKeysFromIndexes(schema, table);
            }
            return foreignKeys;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return new Vector(1, 1);
    }

    /**
     * Guesses foreign keys from index info when the driver lacks getImportedKeys. A candidate row
     * has TYPE 3, which JDBC uses for indexes that are neither clustered nor hashed, a name other
     * than PrimaryKey and KeyIndex, and a name ending in the table's name;
     * buildForeignKeyFromIndex reads the referenced table from the rest of the name. Keys that
     * come back null are left out.
     */
    protected Vector getForeignKeysFromIndexes(String schema, Table table) {
        if (progressListener != null) {
            progressListener.onSendBackMessage(table, AppUI.getTextMessage("CV_GetForeignKeysUsingIndexInfo", table.getName()));
        }
        try {
            ResultSet resultSet = null;
            try {
                resultSet = con.getMetaData().getIndexInfo(null, schema, table.getName(), false, true);
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
            Vector foreignKeys = new Vector(2, 1);
            if (resultSet != null) {
                k container = new k(resultSet);
                closeResultSet(resultSet);
                Enumeration rows = container.getRows();
                Vector rowVector = new Vector(container.getRowCount(), 1);
                while (rows.hasMoreElements()) {
                    a row = (a) rows.nextElement();
                    short type = Short.parseShort(row.getObject("TYPE").toString());
                    if (type == 0) {
                        continue;
                    }
                    Object name = row.getObject("INDEX_NAME");
                    if (name == null) {
                        continue;
                    }
                    String index = name.toString();
                    if (type != 3 || (index.equals("PrimaryKey") || index.equals("KeyIndex"))) {
                        continue;
                    }
                    // Only the index name is upper-cased, so a lower-case table name matches only
                    // exactly. Example for table ORDERS: CustomersOrders fails the first test,
                    // becomes CUSTOMERSORDERS, and matches.
                    if (!index.endsWith(table.getName()) && !index.toUpperCase(Locale.ENGLISH).endsWith(table.getName())) {
                        continue;
                    }
                    rowVector.addElement(row);
                }
                int rowVectorSize = rowVector.size();
                int counter = 0;
                while (rowVector.size() > 0 && counter < rowVectorSize) {
                    counter++;
                    ForeignKey foreignKey = buildForeignKeyFromIndex(rowVector, table);
                    if (foreignKey != null) {
                        foreignKeys.addElement(foreignKey);
                    }
                }
                return foreignKeys;
            }
            return foreignKeys;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return new Vector(1, 1);
    }

    /**
     * Returns a vector holding the primary key from getPrimaryKeys, or nothing when the table has
     * none; a failing call turns supportsGetPrimaryKeys off and this and later tables use
     * getPrimaryKeysFromIndexes.
     */
    public Vector getPrimaryKeys(Table table) {
        try {
            String schema = null;
            if (con.getMetaData().supportsSchemasInIndexDefinitions()) {
                schema = table.getSchemaName();
            }
            ResultSet resultSet = null;
            Vector keys = new Vector(2, 1);
            if (supportsGetPrimaryKeys) {
                try {
                    resultSet = con.getMetaData().getPrimaryKeys(null, schema, table.getName());
                } catch (Exception ex) {
                    if (progressListener != null) {
                        progressListener.onSendBackMessage(table, ex);
                    }
                    supportsGetPrimaryKeys = false;
                    keys = getPrimaryKeysFromIndexes(schema, table);
                    JDBCDisplayUtil.ShowException(AppUI.out, ex);
                }
                if (resultSet != null) {
                    k container = new k(resultSet);
                    closeResultSet(resultSet);
                    if (container.getRowCount() > 0) {
                        Key primaryKey = buildPrimaryKey(container, table);
                        keys.addElement(primaryKey);
                    }
                }
            } else {
                keys = getPrimaryKeysFromIndexes(schema, table);
            }
            return keys;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return new Vector(1, 1);
    }

    /**
     * Fallback for drivers without getPrimaryKeys: the rows of the index named exactly PrimaryKey
     * become the key. buildPrimaryKeyFromIndex removes all collected rows at once, so a successful
     * pass yields one key; counter ends the loop if a pass fails before removing them.
     */
    protected Vector getPrimaryKeysFromIndexes(String schema, Table table) {
        if (progressListener != null) {
            progressListener.onSendBackMessage(this, AppUI.getTextMessage("CV_GetKeysUsingIndexesForTable", table.getName()));
        }
        try {
            ResultSet resultSet = null;
            try {
                resultSet = con.getMetaData().getIndexInfo(null, schema, table.getName(), false, true);
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
            Vector primaryKeys = new Vector(2, 1);
            if (resultSet != null) {
                k container = new k(resultSet);
                closeResultSet(resultSet);
                Enumeration rows = container.getRows();
                Vector rowVector = new Vector(container.getRowCount(), 1);
                while (rows.hasMoreElements()) {
                    a row = (a) rows.nextElement();
                    short type = Short.parseShort(row.getObject("TYPE").toString());
                    if (type == 0) {
                        continue;
                    }
                    Object name = row.getObject("INDEX_NAME");
                    if (name == null) {
                        continue;
                    }
                    String index = name.toString();
                    if (index.equals("PrimaryKey")) {
                        rowVector.addElement(row);
                    }
                }
                int rowVectorSize = rowVector.size();
                int rowVectorTemp = 0;
                while (rowVector.size() > 0 && rowVectorTemp < rowVectorSize) {
                    rowVectorTemp++;
                    Key primaryKey = buildPrimaryKeyFromIndex(rowVector, table);
                    primaryKeys.addElement(primaryKey);
                }
                return primaryKeys;
            }
            return primaryKeys;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return new Vector(1, 1);
    }

    public Properties getDatabaseProperties() {
        return new Properties();
    }

    /**
     * Returns the driver's type information wrapped in k, or null after showing the error.
     */
    public k getJDBCTypeInfo() {
        try {
            ResultSet resultSet = con.getMetaData().getTypeInfo();
            k jdbcTypeInfoContainer = new k(resultSet);
            return jdbcTypeInfoContainer;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return null;
    }

    public boolean isClosed() throws Exception {
        return con.isClosed();
    }

    public void close() {
        try {
            con.close();
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    /**
     * Returns the driver's extra SQL keywords, or null when there is no connection or the call
     * fails.
     */
    public String getSQLKeywords() {
        try {
            if (con == null) {
                return null;
            }
            return con.getMetaData().getSQLKeywords();
        } catch (SQLException se) {
        }
        return null;
    }

    /**
     * Runs query through getContainer, then builds a history entry from its result and from the
     * status that getQueryStatus derives from the counters that call just set; a failing query
     * propagates and no entry is made.
     */
    public QueryHistoryEntry getQueryHistory(String query) throws Exception {
        k container = null;
        try {
            container = getContainer(query);
        } catch (Exception ex) {
            throw ex;
        }
        String status = getQueryStatus();
        return makeHistory(query, container, status);
    }

    public QueryHistoryEntry makeHistory(String query, k container, String status) {
        QueryHistoryEntry history = new QueryHistoryEntry(query);
        history.setContainer(container);
        history.setStatus(status);
        return history;
    }

    public Connection getPhysicalConnection() {
        return con;
    }

    public Connection getConnection() {
        return con;
    }

    /**
     * Runs str and shows its result in dataGrid. For an update, or when no result set comes back,
     * the count and timing go to statusBar, the statement is closed and the panel is told at once.
     * For a result set, the grid gets a fresh model and a low-priority DataFetchThread, handed the
     * statement and result set, is started to fill it. Both paths return null; callingDataPanel,
     * dataGrid and statements must be non-null.
     */
    public QueryHistoryEntry fillPanelFromQuery(DataPanel dataPanel, GridControl dataGrid, StatusBar statusBar, String str, String aSqlBatch, String[] args) throws Exception {
        callingDataPanel = dataPanel;
        this.aSqlBatch = aSqlBatch;
        try {
            String status = "";
            if (statusBar != null) {
                statusBar.setText(status);
            }
            waitForPreparesToFinish();
            PreparedStatement statement = executeAsPreparedStatement(con, str, args);
            updateCount = statement.getUpdateCount();
            aResultSet = statement.getResultSet();
            // The network client answers a CALL that returns no rows with -1 and no result set.
            if (updateCount != -1 || aResultSet == null) {
                // Example: a CALL with no rows gives -1 and no result set, so updateCount and
                // rowCount become 0 instead of -1.
                updateCount = Math.max(updateCount, 0);
                resultSetTime = 0L;
                rowCount = updateCount;
                // Boolean.getBoolean is true only when the system property SysVisual.showSQL is
                // set to true, ignoring case.
                if (Boolean.getBoolean("SysVisual.showSQL")) {
                    AppUI.out.println(getTimingString());
                    AppUI.out.println();
                }
                if (statusBar != null) {
                    statusBar.setText(getQueryStatus());
                }
                statement.close();
                dataFetchThreadStopped(DataFetchThread.UPDATE_COUNT, null);
                return null;
            }
            QueryHistoryEntry history = null;
            k container = new k(aResultSet, 1000);
            DataGridTableModel model = new DataGridTableModel(10, container.getColumnCount());
            dataGrid.setColumnViews(container.getColumnViews());
            dataGrid.setRowHeaderVisible(true);
            dataGrid.setRowHeaderWidth(50);
            dataGrid.setModel(model);
            FetchDataInGridBean fetchDataInGridBean = new FetchDataInGridBean(this, container, model, statusBar, callingDataPanel.getFrame());
            fetchDataInThread = new DataFetchThread(con, aResultSet, statement, callingDataPanel.getFrame(), fetchDataInGridBean);
            fetchDataInThread.setPriority(Thread.MIN_PRIORITY);
            if (dataGrid instanceof db2j.c.DataGrid) {
                ((db2j.c.DataGrid) dataGrid).fixColorErrors();
            }
            fetchDataInThread.start();
            return history;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Forwards only when called on the Swing event thread; a call from any other thread is
     * dropped, not queued.
     */
    public void dataFetchThreadStopped(int threadStatus, k container) {
        if (SwingUtilities.isEventDispatchThread()) {
            callingDataPanel.dataFetchThreadStopped(threadStatus, aSqlBatch, container, getQueryStatus());
        }
    }

    public void resumeTheDataThread() {
        if (fetchDataInThread != null) {
            try {
                fetchDataInThread.resumeDataThread();
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
        }
    }

    /**
     * Formats times in seconds: compileTime 250, executeTime 1200 and resultSetTime 300 give
     * Compile = 0.25, Execute = 1.5 (seconds). A stop note is appended while a result-set fetch
     * has been asked to stop.
     */
    protected String getTimingString() {
        String str = "";
        if (fetchDataInThread != null && updateCount == -1 && fetchDataInThread.checkDataThreadStatus() == DataFetchThread.REQUEST_FOR_STOP) {
            str = " Query execution stopped";
        }
        return " Compile = " + (compileTime / 1000.0) + ", Execute = " + ((executeTime + resultSetTime) / 1000.0) + " (seconds). " + str;
    }

    public long getExecuteTime() {
        return executeTime + resultSetTime;
    }

    public long getCompileTime() {
        return compileTime;
    }

    /**
     * The update count after an update, otherwise the number of rows read.
     */
    public long getEffectedRowCount() {
        if (updateCount != -1) {
            return updateCount;
        } else {
            return rowCount;
        }
    }

    public String getLocalizedTimeString(int rows) {
        return AppUI.getTextMessage("CV_BatcTimeStri", AppUI.getNumberAsString(rows), AppUI.getNumberAsString(compileTime / 1000.0), AppUI.getNumberAsString((executeTime + resultSetTime) / 1000.0));
    }

    /**
     * Uses rowCount after a result-set query (updateCount -1) and the update count otherwise, so
     * it describes whichever statement ran last through this object.
     */
    public String getQueryStatus() {
        String status;
        if (updateCount == -1) {
            status = getLocalizedTimeString(rowCount);
        } else {
            status = getLocalizedTimeString(updateCount);
        }
        return status;
    }

    public void commit() {
        try {
            con.commit();
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    public void rollback() {
        try {
            con.rollback();
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    /**
     * Unlike setAutoCommitAndHandle, failures propagate to the caller.
     */
    public void setAutoCommit(boolean autoCommit) throws Exception {
        try {
            con.setAutoCommit(autoCommit);
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void setAutoCommitAndHandle(boolean autoCommit) {
        try {
            con.setAutoCommit(autoCommit);
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    /**
     * Checks this object's connection, not the argument; when it is closed,
     * VisualDatabasePanel.exitOnConnectionError is called with selectedDatabase.
     */
    public void isConnectionClosed(Connection con) {
        try {
            if (this.con.isClosed()) {
                db2j.cp.VisualDatabasePanel.exitOnConnectionError(selectedDatabase);
            }
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    public PreparedStatement executeAsPreparedStatement(String str, String[] args) throws Exception {
        return executeAsPreparedStatement(con, str, args);
    }

    /**
     * Prepares and runs str on the given connection, binding args as strings to parameters 1, 2
     * and so on, and returns the executed statement for the caller to read and close. Prepare and
     * execute durations go to compileTime and executeTime. If execute throws, the statement is
     * closed before the exception propagates; a failing prepare leaves nothing to close.
     */
    public PreparedStatement executeAsPreparedStatement(Connection con, String str, String[] args) throws Exception {
        String query = str;
        // CALL statements are rewritten by parseCallArguments only for URLs starting with the
        // network-client prefix; urlString must be set, or this line throws.
        if (urlString.startsWith(db2j.cp.g.URL_PREFIX_CL_NET)) {
            query = query.trim();
            // Locale.ENGLISH lower-casing lets CALL match in any case.
            if (query.toLowerCase(Locale.ENGLISH).startsWith("call")) {
                Object[] outcome = parseCallArguments(query, args);
                query = (String) outcome[0];
                args = (String[]) outcome[1];
            }
        }
        // Runs before preparing, so a closed connection triggers the connection-error handling
        // first.
        isConnectionClosed(con);
        if (Boolean.getBoolean("SysVisual.showSQL")) {
            AppUI.out.println(query);
            if (args != null) {
                for (int i = 0; i < args.length; ++i) {
                    AppUI.out.println("?" + (i + 1) + " = '" + args[i] + "'");
                }
            }
        }
        long tStartTime = System.currentTimeMillis();
        // Only the prepare is timed here; binding falls outside both timings.
        PreparedStatement statement = con.prepareStatement(query);
        compileTime = System.currentTimeMillis() - tStartTime;
        if (args != null) {
            for (int i = 0; i < args.length; ++i) {
                // Every argument is bound as a string whatever the parameter's SQL type, leaving
                // conversion to the driver.
                statement.setString(i + 1, args[i]);
            }
        }
        tStartTime = System.currentTimeMillis();
        try {
            statement.execute();
        } catch (Exception ex) {
            statement.close();
            throw ex;
        }
        executeTime = System.currentTimeMillis() - tStartTime;
        return statement;
    }

    // Collects the arguments of a CALL statement as parameter values and, when there are more
    // arguments than given parameters, rewrites the call to use only parameter markers.
    private Object[] parseCallArguments(String query, String[] arguments) {
        // Splits the text after the first ( at each comma; a quoted argument cut in two by a comma
        // is rejoined by extending to the next comma. Example: call P(?, 'a,b', 5) with args {x}
        // gives parameters x, a,b and 5; three is more than the one given, so the query becomes
        // call P(?,?,?) with args {x, a,b, 5}.
        int pos1 = query.indexOf('(') + 1;
        int posFirst = pos1;
        int pos2 = query.indexOf(',', pos1);
        Vector parameters = new Vector();
        int iPar = 0;
        while (pos2 != -1) {
            String argument = query.substring(pos1, pos2).trim();
            // Each ? takes the next supplied argument in order; fewer arguments than markers
            // throws ArrayIndexOutOfBoundsException.
            if (argument.equals("?")) {
                parameters.addElement(arguments[iPar++]);
            } else {
                if (argument.startsWith("\"") && !argument.endsWith("\"")) {
                    pos2 = query.indexOf(',', pos2 + 1);
                    continue;
                }
                if (argument.startsWith("'") && !argument.endsWith("'")) {
                    pos2 = query.indexOf(',', pos2 + 1);
                    continue;
                }
                if (argument.startsWith("\"") || argument.startsWith("'")) {
                    // Quotes are stripped from both ends and the text inside is kept verbatim,
                    // including any doubled quotes.
                    argument = argument.substring(1, argument.length() - 1);
                }
                parameters.addElement(argument);
            }
            pos1 = pos2 + 1;
            pos2 = query.indexOf(',', pos1);
        }
        // The last argument lies between the final comma and the last ); anything after that ) is
        // dropped when the query is rewritten.
        pos2 = query.lastIndexOf(')');
        if (pos1 < pos2) {
            String argument = query.substring(pos1, pos2).trim();
            if (argument != null && !argument.equals("")) {
                if (argument.equals("?")) {
                    // The last ? uses arguments[iPar] without advancing, as no marker follows it.
                    parameters.addElement(arguments[iPar]);
                } else {
                    if (argument.startsWith("\"") || argument.startsWith("'")) {
                        argument = argument.substring(1, argument.length() - 1);
                    }
                    parameters.addElement(argument);
                }
            }
        }
        int newParLength = parameters.size();
        int oldParLength = arguments == null ? 0 : arguments.length;
        // With no parameters found, as in call P(), the passed array is kept as is.
        if (newParLength > 0) {
            arguments = new String[newParLength];
        }
        for (int i = 0; i < newParLength; i++) {
            arguments[i] = (String) parameters.elementAt(i);
        }
        // The query is rebuilt only when literal arguments push the count past the supplied ones;
        // when the counts match, the text stays and only the parsed values replace args.
        if (newParLength > oldParLength) {
            StringBuffer buf = new StringBuffer(posFirst + 2 * newParLength).append(query.substring(0, posFirst));
            for (int i = 0; i < newParLength - 1; i++) {
                buf = buf.append('?').append(',');
            }
            buf = buf.append('?').append(')');
            query = new String(buf);
        }
        Object[] results = new Object[2];
        results[0] = query;
        results[1] = arguments;
        return results;
    }

    /**
     * Returns column 1 of the first row of str's result, or null after showing any error. The
     * result set and statement are closed in the finally block even when reading fails.
     */
    public Object executeForObject(String str) {
        Object o = null;
        try {
            PreparedStatement stmt = executeAsPreparedStatement(str, null);
            ResultSet rs = stmt.getResultSet();
            try {
                rs.next();
                o = rs.getObject(1);
            } finally {
                rs.close();
                stmt.close();
            }
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return o;
    }

    /**
     * Same as executeForObject, but errors propagate to the caller.
     */
    public Object executeForObject_noCatch(String str) throws Exception {
        Object o = null;
        try {
            PreparedStatement stmt = executeAsPreparedStatement(str, null);
            ResultSet rs = stmt.getResultSet();
            try {
                rs.next();
                o = rs.getObject(1);
            } finally {
                rs.close();
                stmt.close();
            }
        } catch (Exception ex) {
            throw ex;
        }
        return o;
    }

    public k getContainer(String str) throws Exception {
        return getContainer(str, null);
    }

    /**
     * Waits for pending prepares, runs str and, for a result-set statement, reads it into k while
     * recording its read time and row count. For an update the returned value is null,
     * resultSetTime is 0 and rowCount takes the update count. The statement is closed before
     * returning.
     */
    public k getContainer(String str, String[] args) throws Exception {
        waitForPreparesToFinish();
        k container = null;
        PreparedStatement stmt = executeAsPreparedStatement(str, args);
        updateCount = stmt.getUpdateCount();
        if (updateCount == -1) {
            ResultSet resultSet = stmt.getResultSet();
            container = new k(resultSet);
            resultSetTime = container.getResultSetTime();
            rowCount = container.getRowCount();
            if (resultSet != null) {
                resultSet.close();
            }
        } else {
            resultSetTime = 0L;
            rowCount = updateCount;
        }
        stmt.close();
        if (Boolean.getBoolean("SysVisual.showSQL")) {
            AppUI.out.println(getTimingString());
            AppUI.out.println();
        }
        return container;
    }

    public void setRowCount(int rows) {
        rowCount = rows;
    }

    public void setResultSetTime(long tm) {
        resultSetTime = tm;
    }

    /**
     * Builds a saved Check for each row of the table's check rows; the vector returned comes from
     * the table, not from the checks built here.
     */
    public Vector getChecks(Table table) {
        k container = getChecksContainer(table.getId());
        Enumeration rows = container.getRows();
        while (rows.hasMoreElements()) {
            a row = (a) rows.nextElement();
            Check check = new Check(row, table);
            check.setStatusSaved();
        }
        return table.getChecks();
    }

    public k getTablePropertiesContainer(String id, String parentSystemIdList) {
        return null;
    }

    public String getViewDefinition(View view) {
        return "";
    }

    /**
     * Runs statement through getContainer and discards any result; obj is marked saved only after
     * that succeeds.
     */
    public void saveToDatabase(String statement, db2j.s.Descriptor obj) throws Exception {
        try {
            k container = getContainer(statement);
        } catch (Exception ex) {
            throw ex;
        }
        obj.setStatusSaved();
    }

    public void setToDatabase(boolean flag) {
        toDatabase = flag;
    }

    /**
     * Each saveX method here runs the descriptor's save statements through saveDomain and then
     * marks it saved; saveTable adds no mark of its own.
     */
    public void saveStoredStatement(StoredStatement stmt) throws Exception {
        saveDomain(stmt);
        stmt.setStatusSaved();
    }

    public void saveIndex(Index index) throws Exception {
        saveDomain(index);
        index.setStatusSaved();
    }

    public void saveKey(Key key) throws Exception {
        saveDomain(key);
        key.setStatusSaved();
    }

    public void saveView(View view) throws Exception {
        saveDomain(view);
        view.setStatusSaved();
    }

    public void saveAlias(Alias alias) throws Exception {
        saveDomain(alias);
        alias.setStatusSaved();
    }

    public void saveSchema(Schema schema) throws Exception {
        saveDomain(schema);
        schema.setStatusSaved();
    }

    public void resetTrigger(Trigger trigger) {
    }

    public void resetTrigger(Trigger trigger, String originalName) throws Exception {
    }

    /**
     * Runs only the statement from getEnabledString; errors are shown and leave the trigger
     * unsaved.
     */
    public void saveTriggerUpdate(Trigger trigger) {
        try {
            String strEnabled = trigger.getEnabledString();
            executeAsPreparedStatement(strEnabled, null);
            trigger.setStatusSaved();
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    public void saveTrigger(Trigger trigger) throws Exception {
        saveDomain(trigger);
        trigger.setStatusSaved();
    }

    public void saveTable(Table table) throws Exception {
        saveDomain(table);
    }

    /**
     * Asks obj for its save statements and runs each non-empty one in order while toDatabase is
     * true. The first failure stops the rest and propagates, so removeDeletedChildren runs only
     * when every statement succeeded.
     */
    public void saveDomain(db2j.s.Descriptor obj) throws Exception {
        try {
            Vector saveStrings = new Vector();
            obj.addSaveStrings(saveStrings);
            Enumeration eSaveStrings = saveStrings.elements();
            while (eSaveStrings.hasMoreElements()) {
                String saveString = (String) eSaveStrings.nextElement();
                if (saveString.length() > 0 && toDatabase) {
                    saveToDatabase(saveString, obj);
                }
            }
            obj.removeDeletedChildren();
        } catch (Exception ex) {
            throw ex;
        }
    }

    public void waitForPreparesToFinish() {
        statements.waitForPreparesToFinish();
    }

    public void startPrepares() {
        statements.startPrepares();
    }

    /**
     * Records db and, only while no connection is open, loads the driver class by name, opens con
     * and turns auto-commit on. When the URL has neither user= nor password=, both are appended,
     * so jdbc:x:db with user u and password p becomes jdbc:x:db;user=u;password=p; they are also
     * passed to getConnection. urlString must be set.
     */
    public void setSelectedDatabase(db2j.s.Database db) throws Exception {
        selectedDatabase = db;
        if (con == null) {
            if (driverString != null) {
                Class.forName(driverString);
            }
            // The URL is printed before the credentials are appended to it.
            if (Boolean.getBoolean("SysVisual.showSQL")) {
                AppUI.out.println(AppUI.getTextMessage("CV_Url0", urlString));
                AppUI.out.println(AppUI.getTextMessage("CV_Driv0", driverString));
            }
            if (urlString.indexOf("user=") == -1 && urlString.indexOf("password=") == -1) {
                urlString = urlString + ";user=" + getUsername() + ";password=" + getPassword();
            }
            con = DriverManager.getConnection(urlString, userName, password);
            if (connectionReset) {
                connectionReset = false;
            }
            setAutoCommit(true);
        }
    }

    /**
     * Does nothing unless a fetch thread exists and is still running.
     */
    public void pauseDataThread() {
        if (fetchDataInThread != null && fetchDataInThread.isAlive()) {
            fetchDataInThread.pauseDataThread();
        }
    }

    /**
     * Asks the fetch thread to stop, waits for it with join, then interrupts it. Nothing happens
     * when no thread is running or a stop was already requested; an interrupt while waiting is
     * ignored.
     */
    public void stopDataThread() {
        if (fetchDataInThread != null && fetchDataInThread.isAlive() && fetchDataInThread.checkDataThreadStatus() != DataFetchThread.REQUEST_FOR_STOP) {
            fetchDataInThread.stopDataThread();
            try {
                fetchDataInThread.join();
            } catch (InterruptedException ex) {
            }
            fetchDataInThread.interrupt();
        }
    }

    public UUID getDatabaseUUID() {
        return null;
    }

    /**
     * Closes rs when non-null; returns true on success or null input, false after showing a close
     * failure.
     */
    public static boolean closeResultSet(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
            return true;
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        return false;
    }

    public void savePublication(Publication pub) throws Exception {
    }

    public void shutDownSelectedDB() {
    }

    public char getTableLockGranularityForId(String id) throws Exception {
        return (char) -1;
    }

    public void saveJarFile(db2j.s.JarFile jarFile) throws Exception {
    }

    public void replaceJarFile(db2j.s.JarFile jarFile) throws Exception {
    }

    public void deleteJarFile(db2j.s.JarFile jarFile) throws Exception {
    }

    public Properties getIndexProperties(String schema, String indexName) {
        return new Properties();
    }

    public String getJarFileSavedName(String id) {
        return "";
    }

    public Properties getTableProperties(Table table) {
        return new Properties();
    }

    public k getPubIndexesContainer(String publicationId, String publicationDate) {
        return null;
    }

    public k getPubKeysContainer(String parentId, String publicationDate) {
        return null;
    }

    public k getPubForeignKeysContainer(String parentId, String publicationDate) {
        return null;
    }

    public k getPubChecksContainer(String parentId, String publicationDate) {
        return null;
    }

    /**
     * Builds the primary key from getPrimaryKeys rows: the name from the first row, one column per
     * row placed at its KEY_SEQ position. The key is attached to the table before its columns are
     * resolved, and any exception is swallowed, so a partly built key can still be returned.
     */
    protected Key buildPrimaryKey(k container, Table parentTable) {
        Key key = new Key();
        try {
            a row = container.getRow(0);
            String name = (String) row.getObject("PK_NAME");
            key.setName(name);
            key.setType("Primary Key");
            key.setParent(parentTable.getKeysGroup());
            key.setId(parentTable.getId());
            parentTable.addKey(key);
            key.setSchemaName(parentTable.getSchemaName());
            key.setSchemaId(key.getDatabase().getSchemaIdForName(key.getSchemaName()));
            int[] columns = new int[container.getRowCount()];
            Enumeration rows = container.getRows();
            int i = 0;
            while (rows.hasMoreElements()) {
                row = (a) rows.nextElement();
                String column = (String) row.getObject("COLUMN_NAME");
                // Column lookup is tried with the name as given, then upper-cased.
                int index = parentTable.getColumnIndexByName(column);
                if (index == TableDescriptor.INVALID_COLUMN_INDEX) {
                    index = parentTable.getColumnIndexByName(column.toUpperCase(Locale.ENGLISH));
                }
                // KEY_SEQ is 1-based; rows (B, 2) then (A, 1) give columns [A, B] whatever order
                // the driver returns them in. A sequence past the row count throws, and the key is
                // not given its column numbers.
                columns[((Number) row.getObject("KEY_SEQ")).intValue() - 1] = index;
                i++;
            }
            int[] indexes = new int[i];
            System.arraycopy(columns, 0, indexes, 0, i);
            key.setColumnNumbers(indexes);
            key.getColumnObjects();
        } catch (Exception ex) {
        }
        return key;
    }

    /**
     * Builds the primary key from index rows, naming it table name, underscore and index name,
     * e.g. ORDERS_PrimaryKey. Columns follow row order, and all rows are removed from container,
     * so the caller's loop ends after one pass.
     */
    protected Key buildPrimaryKeyFromIndex(Vector container, Table parentTable) {
        Key key = new Key();
        try {
            a row = (a) container.elementAt(0);
            String index = (String) row.getObject("INDEX_NAME");
            key.setName(parentTable.getName() + "_" + index);
            key.setType("Primary Key");
            key.setParent(parentTable.getKeysGroup());
            key.setId(parentTable.getId());
            parentTable.addKey(key);
            key.setSchemaName(parentTable.getSchemaName());
            key.setSchemaId(key.getDatabase().getSchemaIdForName(key.getSchemaName()));
            int[] columns = new int[container.size()];
            Enumeration rows = container.elements();
            int i = 0;
            while (rows.hasMoreElements()) {
                row = (a) rows.nextElement();
                String name = (String) row.getObject("COLUMN_NAME");
                int colIndex = parentTable.getColumnIndexByName(name);
                if (colIndex == TableDescriptor.INVALID_COLUMN_INDEX) {
                    colIndex = parentTable.getColumnIndexByName(name.toUpperCase(Locale.ENGLISH));
                }
                columns[i++] = colIndex;
            }
            container.removeAllElements();
            int[] indexes = new int[i];
            System.arraycopy(columns, 0, indexes, 0, i);
            key.setColumnNumbers(indexes);
            key.getColumnObjects();
        } catch (Exception ex) {
        }
        return key;
    }

    /**
     * Builds one foreign key from the first row of container and removes every row with the same
     * FK_NAME. The referenced key is looked up by table, schema and PK_NAME in the key's database;
     * each lookup failure is recorded on the key through setErrMsg instead of stopping the build.
     */
    protected ForeignKey buildForeignKey(Vector container, Table parentTable) {
        ForeignKey key = new ForeignKey();
        try {
            a row = (a) container.elementAt(0);
            Object name = null;
            try {
                name = row.getObject("FK_NAME");
                if (name != null) {
                    key.setName(name.toString());
                }
            } catch (Exception ex) {
                setErrMsg(key, ex);
            }
            key.setType("Foreign Key");
            key.setParent(parentTable.getKeysGroup());
            key.setId(parentTable.getId());
            parentTable.addKey(key);
            key.setSchemaName(parentTable.getSchemaName());
            key.setSchemaId(key.getDatabase().getSchemaIdForName(key.getSchemaName()));
            try {
                name = row.getObject("PK_NAME");
                if (name != null) {
                    key.setReferencedKeyName(name.toString());
                }
            } catch (Exception ex) {
                setErrMsg(key, ex);
            }
            try {
                name = row.getObject("PKTABLE_SCHEM");
                if (name != null) {
                    key.setReferencedKeySchemaName(name.toString());
                }
            } catch (Exception ex) {
                setErrMsg(key, ex);
            }
            try {
                name = row.getObject("PKTABLE_NAME");
                if (name != null) {
                    // Any failure in this lookup chain is recorded and leaves the referenced key
                    // unset.
                    key.setReferencedKey(key.getDatabase().getTable(name.toString(), key.getReferencedKeySchemaName()).getKeyForName(key.getReferencedKeyName()));
                }
            } catch (Exception ex) {
                setErrMsg(key, ex);
            }
            Vector rowsUsed = new Vector();
            int i = 0;
            while (i < container.size()) {
                row = (a) container.elementAt(i);
                name = row.getObject("FK_NAME");
                // The identity test also groups rows without an FK_NAME together when the key
                // itself has no name.
                if (name == key.getName() || (name != null && name.equals(key.getName()))) {
                    rowsUsed.addElement(row);
                    container.removeElementAt(i);
                } else {
                    i++;
                }
            }
            int[] columns = new int[rowsUsed.size()];
            Enumeration rows = rowsUsed.elements();
            i = 0;
            while (rows.hasMoreElements()) {
                row = (a) rows.nextElement();
                name = row.getObject("FKCOLUMN_NAME");
                if (name != null) {
                    int index = parentTable.getColumnIndexByName(name.toString());
                    if (index == TableDescriptor.INVALID_COLUMN_INDEX) {
                        index = parentTable.getColumnIndexByName(name.toString().toUpperCase(Locale.ENGLISH));
                    }
                    columns[i++] = index;
                }
            }
            int[] indexes = new int[i];
            System.arraycopy(columns, 0, indexes, 0, i);
            key.setColumnNumbers(indexes);
            key.getColumnObjects();
        } catch (Exception ex) {
            setErrMsg(key, ex);
        }
        return key;
    }

    /**
     * Builds one foreign key from index rows whose name is the referenced table's name followed by
     * this table's name. It gathers and removes all rows with that index name, resolves columns,
     * then looks up the referenced table from the prefix: its primary key becomes the referenced
     * key, a table without one detaches the key and returns null, and an unknown table is printed
     * and the key returned without a reference. Errors are swallowed.
     */
    protected ForeignKey buildForeignKeyFromIndex(Vector container, Table parentTable) {
        ForeignKey key = new ForeignKey();
        Object name = null;
        boolean doAgain = false;
        try {
            a row;
            String keyName;
            int i = 0;
            // getForeignKeysFromIndexes passes only rows whose names end with the table's name, so
            // this loop normally accepts the first row at once.
            do {
                doAgain = false;
                row = (a) container.elementAt(i++);
                key.setName((String) row.getObject("INDEX_NAME"));
                keyName = key.getName();
                // keyName keeps the upper-cased form when only that form matched, and the prefix
                // is cut from it below.
                if (keyName != null && !keyName.endsWith(parentTable.getName())) {
                    keyName = key.getName().toUpperCase(Locale.ENGLISH);
                    if (!keyName.endsWith(parentTable.getName())) {
                        container.removeElementAt(0);
                        doAgain = true;
                    }
                }
            } while (doAgain);
            key.setType("Foreign Key");
            key.setParent(parentTable.getKeysGroup());
            key.setId(parentTable.getId());
            parentTable.addKey(key);
            key.setSchemaName(parentTable.getSchemaName());
            key.setSchemaId(key.getDatabase().getSchemaIdForName(key.getSchemaName()));
            Vector rowsUsed = new Vector();
            rowsUsed.addElement(row);
            container.removeElementAt(--i);
            while (i < container.size()) {
                row = (a) container.elementAt(i);
                name = row.getObject("INDEX_NAME");
                if (name != null && name.equals(key.getName())) {
                    rowsUsed.addElement(row);
                    container.removeElementAt(i);
                } else {
                    i++;
                }
            }
            int[] columns = new int[rowsUsed.size()];
            Enumeration rows = rowsUsed.elements();
            i = 0;
            while (rows.hasMoreElements()) {
                row = (a) rows.nextElement();
                name = row.getObject("COLUMN_NAME");
                if (name != null) {
                    int colIndex = parentTable.getColumnIndexByName(name.toString());
                    if (colIndex == TableDescriptor.INVALID_COLUMN_INDEX) {
                        colIndex = parentTable.getColumnIndexByName(name.toString().toUpperCase(Locale.ENGLISH));
                    }
                    columns[i++] = colIndex;
                }
            }
            int[] indexes = new int[i];
            System.arraycopy(columns, 0, indexes, 0, i);
            key.setColumnNumbers(indexes);
            key.getColumnObjects();
            // the index name is the referenced table name followed by this table's name
            String referencedTableName = keyName.substring(0, keyName.indexOf(parentTable.getName()));
            db2j.bx.h.debug("Referenced table for the FOREIGN KEY " + key.getName() + " is " + referencedTableName);
            Table t = key.getDatabase().getTable(referencedTableName);
            if (t != null) {
                Key refKey = t.getPrimaryKey();
                if (refKey != null) {
                    db2j.bx.h.debug("ForeignKey references: " + refKey.getName() + " columns are: " + refKey.getColumnObjects());
                    db2j.bx.h.debug("Primary key " + refKey.getName() + " status is: " + refKey.getStatusString());
                    key.setReferencedKeyName(refKey.getName());
                    key.setReferencedKey(refKey);
                    key.setReferencedKeySchemaName(t.getSchemaName());
                    return key;
                } else {
                    key.removeFromParent();
                    return null;
                }
            } else {
                AppUI.out.println("Referenced table for the FOREIGN KEY " + key.getName() + " is NULL");
            }
        } catch (Exception ex) {
        }
        return key;
    }

    /**
     * Each field is read in its own try, so a missing column leaves only that field unset.
     */
    protected View buildView(ResultSet resultSet) {
        View view = new View();
        try {
            Object object = resultSet.getObject("TABLE_NAME");
            if (object != null) {
                view.setName(object.toString());
            }
        } catch (Exception ex) {
        }
        try {
            Object object = resultSet.getObject("TABLE_SCHEM");
            if (object != null) {
                view.setSchemaName(object.toString());
            }
        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * Builds a table from the current getTables row. The status is set to saved before the name
     * and to added after it, so the table ends in the added state; the lock level is set to
     * unknown, as getTables reports none.
     */
    protected Table buildTable(ResultSet resultSet) {
        Table table = new Table();
        Object object = table.getObject(resultSet, "TABLE_NAME", 3);
        table.setStatusSaved();
        if (object != null) {
            table.setName(object.toString());
        }
        table.setStatusAdded();
        object = table.getObject(resultSet, "TABLE_SCHEM", 2);
        if (object != null) {
            table.setSchemaName(object.toString());
        }
        table.setLockLevel(Table.UNKNOWN_LOCK_LEVEL);
        return table;
    }

    protected Table buildTable(a row) {
        Table table = new Table(row, selectedDatabase);
        return table;
    }

    protected View buildView(a row) {
        View view = new View(row, selectedDatabase);
        return view;
    }

    /**
     * Builds one index from the first row of container and removes every row with the same
     * INDEX_NAME. Boolean.valueOf yields true only for the text true in any case, so NON_UNIQUE
     * true gives a Non-unique index and any other value gives Unique. The schema comes from the
     * row when present, else from the table; errors are swallowed.
     */
    protected Index buildIndex(Vector container, Table parentTable) {
        Index key = new Index();
        key.setIsConstraint(false);
        try {
            a row = (a) container.elementAt(0);
            Object obj = key.getObject(row, "INDEX_NAME");
            if (obj != null) {
                key.setName(obj.toString());
            }
            obj = key.getObject(row, "NON_UNIQUE");
            if (obj != null) {
                boolean b = Boolean.valueOf(obj.toString()).booleanValue();
                key.setUnique(!b);
                if (!b) {
                    key.setType("Unique");
                } else {
                    key.setType("Non-unique");
                }
            }
            key.setParent(parentTable.getIndexesGroup());
            key.setId(parentTable.getId());
            parentTable.addIndex(key);
            obj = key.getObject(row, "TABLE_SCHEM");
            if (obj != null) {
                key.setSchemaName(obj.toString());
                key.setSchemaId(key.getDatabase().getSchemaIdForName(key.getSchemaName()));
            } else {
                key.setSchemaName(parentTable.getSchemaName());
                key.setSchemaId(key.getDatabase().getSchemaIdForName(key.getSchemaName()));
            }
            Vector rowsUsed = new Vector();
            int i = 0;
            rowsUsed.addElement(row);
            container.removeElementAt(0);
            while (i < container.size()) {
                row = (a) container.elementAt(i);
                obj = key.getObject(row, "INDEX_NAME");
                if (obj != null && obj.equals(key.getName())) {
                    rowsUsed.addElement(row);
                    container.removeElementAt(i);
                } else {
                    i++;
                }
            }
            int[] columns = new int[rowsUsed.size()];
            Enumeration rows = rowsUsed.elements();
            i = 0;
            while (rows.hasMoreElements()) {
                row = (a) rows.nextElement();
                obj = row.getObject("COLUMN_NAME");
                if (obj != null) {
                    // Columns are resolved in row order with an upper-case retry; rows without
                    // COLUMN_NAME are left out.
                    int index = parentTable.getColumnIndexByName(obj.toString());
                    if (index == TableDescriptor.INVALID_COLUMN_INDEX) {
                        index = parentTable.getColumnIndexByName(obj.toString().toUpperCase(Locale.ENGLISH));
                    }
                    columns[i++] = index;
                }
            }
            int[] indexes = new int[i];
            System.arraycopy(columns, 0, indexes, 0, i);
            key.setColumnNumbers(indexes);
            key.getColumnObjects();
        } catch (Exception ex) {
        }
        return key;
    }

    /**
     * Builds a column from the current getColumns row. The type is set first because the size goes
     * to precision for numeric types and to length otherwise; scale, nullability and the default
     * follow.
     */
    protected db2j.s.ColumnDescriptor buildColumn(ResultSet resultSet, TableDescriptor columnHolder) {
        db2j.s.ColumnDescriptor column = new db2j.s.ColumnDescriptor(columnHolder);
        Object object = column.getObject(resultSet, "ORDINAL_POSITION", 17);
        if (object != null) {
            column.setColumnNumber(Integer.parseInt(object.toString()));
        } else {
            // Without ORDINAL_POSITION the column is numbered one past those the holder already
            // has.
            column.setColumnNumber(columnHolder.columns.size() + 1);
        }
        object = column.getObject(resultSet, "COLUMN_NAME", 4);
        column.setStatusSaved();
        if (object != null) {
            column.setName(object.toString());
        }
        column.setStatusAdded();
        try {
            object = column.getObject(resultSet, "TYPE_NAME", 6);
            if (object != null) {
                String name = object.toString().trim();
                object = column.getObject(resultSet, "DATA_TYPE", 5);
                // A missing DATA_TYPE leaves -1, which the type switch handles as case -1 and maps
                // to LONG VARCHAR.
                column.sqlDataType = -1;
                if (object != null) {
                    column.sqlDataType = Short.parseShort(object.toString());
                }
                column.setType(getColumnTypeByJdbcTypeIndex(column, column.sqlDataType, name));
            }
        } catch (Exception ex) {
        }
        object = column.getObject(resultSet, "COLUMN_SIZE", 7);
        if (object != null) {
            if (column.isNumeric()) {
                column.setPrecision(Integer.parseInt(object.toString()));
            } else {
                column.setLength(Integer.parseInt(object.toString()));
            }
        }
        object = column.getObject(resultSet, "DECIMAL_DIGITS", 9);
        if (object != null) {
            column.setScale(Integer.parseInt(object.toString()));
        }
        object = column.getObject(resultSet, "IS_NULLABLE", 18);
        if (object != null) {
            // Only the exact text YES makes the column nullable; NO, an empty string or any other
            // value makes it not nullable.
            if (object.equals("YES")) {
                column.setNullable(true);
            } else {
                column.setNullable(false);
            }
        }
        object = column.getObject(resultSet, "COLUMN_DEF", 13);
        if (object != null) {
            String value = object.toString();
            // The text NULL means no default and leaves the default unset.
            if (!value.equals("NULL")) {
                // character and date/time defaults are kept as quoted literals
                if (column.getType().indexOf("CHAR") != -1 || column.getType().indexOf("DATE") != -1 || column.getType().indexOf("TIME") != -1) {
                    char qu = '\'';
                    String result = value.trim();
                    // Examples for a CHAR column: abc becomes 'abc' and x becomes 'x'. When either
                    // end of the trimmed text already has a quote, as in 'abc' with surrounding
                    // blanks, the trimmed text is kept as it is.
                    if (result.length() > 0 && result.charAt(0) != qu && result.charAt(result.length() - 1) != qu) {
                        if (value.length() == 1) {
                            value = qu + value + qu;
                        } else {
                            if (value.length() > 0) {
                                if (value.charAt(0) != qu) {
                                    value = qu + value;
                                }
                                if (value.charAt(value.length() - 1) != qu) {
                                    value += qu;
                                }
                            }
                        }
                    } else {
                        value = result;
                    }
                }
                column.setDefaultValue(value);
            }
        }
        return column;
    }

    /**
     * Each row-based builder here passes a catalog row to a descriptor constructor; the loadAll
     * methods use several of them.
     */
    protected db2j.s.ColumnDescriptor buildColumn(a row, TableDescriptor columnHolder) {
        db2j.s.ColumnDescriptor column = new db2j.s.ColumnDescriptor(row, columnHolder);
        return column;
    }

    protected Key buildKeyFromRow(a row, Table table) {
        Key key = new Key(row, table);
        return key;
    }

    protected ForeignKey buildForeignKeyFromRow(a row, Table table) {
        ForeignKey key = new ForeignKey(row, table);
        return key;
    }

    protected Check buildCheck(a row, Table table) {
        Check check = new Check(row, table);
        return check;
    }

    protected Index buildIndexFromRow(a row, Table table) {
        Index key = new Index(row, table);
        return key;
    }

    protected db2j.s.JarFile buildJarFile(a row) {
        db2j.s.JarFile jarfile = new db2j.s.JarFile(row, selectedDatabase);
        return jarfile;
    }

    protected StoredStatement buildStoredStatement(a row) {
        StoredStatement stmt = new StoredStatement(row, selectedDatabase);
        return stmt;
    }

    protected Trigger buildTrigger(a row) {
        Trigger trg = new Trigger(row, selectedDatabase);
        return trg;
    }

    protected Schema buildSchema(a row) {
        Schema schema = new Schema(row, selectedDatabase);
        return schema;
    }

    protected Alias buildAlias(a row) {
        Alias alias = new Alias(row, selectedDatabase);
        return alias;
    }

    /**
     * Runs updateString as a plain statement; errors are shown, not thrown, and the statement is
     * closed in a separate try so a close failure is shown too.
     */
    public void executeUpdate(String updateString) {
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            stmt.executeUpdate(updateString);
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
        }
    }

    /**
     * Prints a header of column names and then each row, values separated by two tabs and null
     * written as null. The loops run i from 0 to columnCount-1 and address columns as i+1, since
     * JDBC columns are 1-based. The result set is read to the end but not closed.
     */
    public void println(ResultSet rs, PrintStream out) {
        if (rs != null) {
            try {
                ResultSetMetaData resultSetMetaData = rs.getMetaData();
                int columnCount = resultSetMetaData.getColumnCount();
                for (int i = -1; ++i < columnCount; ) {
                    out.print(resultSetMetaData.getColumnName(i + 1));
                    out.print("\t\t");
                }
                out.println("\n");
                while (rs.next()) {
                    for (int i = -1; ++i < columnCount; ) {
                        if (rs.getObject(i + 1) != null) {
                            out.print(rs.getObject(i + 1).toString());
                        } else {
                            out.print("null");
                        }
                        out.print("\t\t");
                    }
                    out.println("");
                }
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
        }
    }

    /**
     * Loads primary and foreign keys for all tables from two bulk queries. Rows must be ordered by
     * table id in column 1, like getTablesSortedById, because each search resumes at the last
     * match: with tables A, B, C and rows for A, C, B, the row for B comes after C and is skipped.
     * Tables already loaded are skipped, and afterwards every table is flagged as loaded,
     * including tables with no rows.
     */
    public void loadAllKeys() {
        k container = queryRows("Keys");
        Vector cVector = container.getRowVector();
        db2j.s.Descriptor[] tables = selectedDatabase.getTablesSortedById();
        Table mainTable;
        Key pk;
        int tablesIndex = 0;
        int ckCount = cVector.size();
        k fkContainer = queryRows("ForeignKeys");
        Vector fkVector = fkContainer.getRowVector();
        int fkCount = fkVector.size();
        for (int i = 0; i < ckCount; i++) {
            a row = (a) cVector.elementAt(i);
            int index = indexOfTableById(tables, tablesIndex, (String) row.getObject(1));
            if (index < 0) {
                continue;
            }
            tablesIndex = index;
            mainTable = (Table) tables[tablesIndex];
            if (mainTable.isLoaded(Table.KEYS)) {
                continue;
            }
            pk = buildKeyFromRow(row, mainTable);
            pk.setStatusSaved();
        }
        // The foreign key pass restarts the search at the first table.
        tablesIndex = 0;
        for (int i = 0; i < fkCount; i++) {
            a row = (a) fkVector.elementAt(i);
            int index = indexOfTableById(tables, tablesIndex, (String) row.getObject(1));
            if (index < 0) {
                continue;
            }
            tablesIndex = index;
            mainTable = (Table) tables[tablesIndex];
            if (mainTable.isLoaded(Table.KEYS)) {
                continue;
            }
            ForeignKey fk = buildForeignKeyFromRow(row, mainTable);
            fk.setStatusSaved();
        }
        for (int i = 0; i < tables.length; ++i) {
            tables[i].setLoadFlag(Table.KEYS);
        }
    }

    // tables are sorted by id, so the search can continue from the last match
    private static final int indexOfTableById(db2j.s.Descriptor[] keyTables, int fromIndex, String what) {
        // Searches forward from fromIndex and returns -1 when no later table has the id; a null id
        // matches nothing, since equals(null) is false.
        for (int i = fromIndex; i < keyTables.length; i++) {
            if (keyTables[i].getId().equals(what)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds each catalog column row to its table, with the same forward search by table id as
     * loadAllKeys, then flags every table's columns as loaded.
     */
    public void loadAllColumns() {
        k container = queryRows("Columns");
        Vector cVector = container.getRowVector();
        db2j.s.Descriptor[] tables = selectedDatabase.getTablesSortedById();
        Table t;
        db2j.s.ColumnDescriptor col;
        int tablesIndex = 0;
        int ckCount = cVector.size();
        for (int i = 0; i < ckCount; i++) {
            a row = (a) cVector.elementAt(i);
            int index = indexOfTableById(tables, tablesIndex, (String) row.getObject(1));
            if (index < 0) {
                continue;
            }
            tablesIndex = index;
            t = (Table) tables[tablesIndex];
            if (t.isLoaded(Table.COLUMNS)) {
                continue;
            }
            // Building a column records its fields, which marks a saved table changed; reading
            // the catalog changes nothing, so a saved table is saved again.
            boolean wasSaved = t.isSaved();
            col = buildColumn(row, t);
            col.setStatusSaved();
            t.addColumn(col);
            if (wasSaved) {
                t.setStatus(Table.SAVED);
            }
        }
        for (int i = 0; i < tables.length; ++i) {
            tables[i].setLoadFlag(Table.COLUMNS);
        }
    }

    /**
     * Same pattern for indexes: each row becomes an Index for its table unless that table's
     * indexes are already loaded, then every table is flagged.
     */
    public void loadAllIndexes() {
        k container = queryRows("Indexes");
        Vector cVector = container.getRowVector();
        db2j.s.Descriptor[] tables = selectedDatabase.getTablesSortedById();
        int tablesIndex = 0;
        int ckCount = cVector.size();
        for (int i = 0; i < ckCount; i++) {
            a row = (a) cVector.elementAt(i);
            int index = indexOfTableById(tables, tablesIndex, (String) row.getObject(1));
            if (index < 0) {
                continue;
            }
            tablesIndex = index;
            Table t = (Table) tables[tablesIndex];
            if (t.isLoaded(Table.INDEXES)) {
                continue;
            }
            Index idx = buildIndexFromRow(row, t);
            idx.setStatusSaved();
        }
        for (int i = 0; i < tables.length; ++i) {
            tables[i].setLoadFlag(Table.INDEXES);
        }
    }

    /**
     * Same pattern for check constraints.
     */
    public void loadAllChecks() {
        k container = queryRows("Checks");
        Vector cVector = container.getRowVector();
        db2j.s.Descriptor[] tables = selectedDatabase.getTablesSortedById();
        int tablesIndex = 0;
        int ckCount = cVector.size();
        for (int i = 0; i < ckCount; i++) {
            a row = (a) cVector.elementAt(i);
            int index = indexOfTableById(tables, tablesIndex, (String) row.getObject(1));
            if (index < 0) {
                continue;
            }
            tablesIndex = index;
            Table t = (Table) tables[tablesIndex];
            if (t.isLoaded(Table.CHECKS)) {
                continue;
            }
            Check ck = buildCheck(row, t);
            ck.setStatusSaved();
        }
        for (int i = 0; i < tables.length; ++i) {
            tables[i].setLoadFlag(Table.CHECKS);
        }
    }

    /**
     * Returns null in this class; loadAllKeys, loadAllColumns, loadAllIndexes and loadAllChecks
     * read rows from what it returns, and recompileAll passes it a statement.
     */
    protected k queryRows(String holder) {
        return null;
    }

    /**
     * Does nothing in this class.
     */
    public void compressTable(Table table, boolean sequential) {
    }

    public Vector getPublicationTargetDDLItems(Publication publication) {
        return new Vector(1);
    }

    /**
     * Passes the recompile statement to queryRows, which in this class returns null without
     * executing it.
     */
    public void recompileAll() throws Exception {
        queryRows(recompileAllStatement);
    }
}
