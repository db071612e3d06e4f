/*
 * Exercises JdbcDomainConnection as a reader of a second database of the same engine. source()
 * points it at that database by URL with the engine driver, and reading() hands it a freshly
 * created target model, so getColumns, getIndexes and getKeys fill that model's tables. The
 * Refusing proxy wraps the source Connection, and through getMetaData its DatabaseMetaData and
 * result sets, to act like drivers that reject key queries or leave out foreign key names. Import
 * tests run importDatabaseFromJDBC into an engine-opened target and check the outcome through the
 * Listener and through the target's own metadata and system tables. The remaining tests call the
 * type-mapping and error-reporting methods directly.
 */
package db2j.ad;

import static org.junit.Assert.*;

import com.ibm.db2j.tools.i18n.AppUI;
import db2j.TestDb;
import db2j.cp.g;
import db2j.s.Table;
import db2j.s.Key;
import db2j.s.ForeignKey;

import java.math.BigDecimal;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

import org.junit.Test;

/** A JdbcDomainConnection reads a second database through DatabaseMetaData, imports it into an EngineDomainConnection, maps types. */
public class JdbcSourceTest {
    /**
     * The source schema for key tests: C.PID references P.ID. C names its keys C_PK and C_FK, and
     * QTY carries precision 9 and scale 2.
     */
    static final String P = "CREATE TABLE S1.P (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20))";
    static final String C = "CREATE TABLE S1.C (CID INT NOT NULL, PID INT, QTY DECIMAL(9,2), CONSTRAINT C_PK PRIMARY KEY (CID),"
        + " CONSTRAINT C_FK FOREIGN KEY (PID) REFERENCES S1.P (ID))";

    /** Records what the import reports. */
    static class Listener implements db2j.bx.ProgressListener {
        Vector messages = new Vector(), sources = new Vector();
        double last;
        Object success, failure;
        public void onSendBackMessage(Object source, Object message) { sources.addElement(source); messages.addElement(message); }
        public void onProgress(Object source, double percent, Object data) { last = percent; }
        public void onSuccess(Object source, Object data) { success = data; }
        public void onFailure(Object source, Object data) { failure = data; }
        /**
         * Counts the SQLException messages whose source is this very object (compared with ==, not
         * equals).
         */
        int errorsFrom(Object source) {
            int n = 0;
            for (int i = 0; i < sources.size(); i++) {
                if (sources.elementAt(i) == source && messages.elementAt(i) instanceof SQLException) n++;
            }
            return n;
        }
    }

    /** A JdbcDomainConnection on the source database, for the target db. */
    static JdbcDomainConnection source(String name, db2j.s.Database db) throws Exception {
        // Connects as APP to the named database through the engine driver, while the selected
        // database is the target model that the reading fills.
        JdbcDomainConnection src = new JdbcDomainConnection();
        src.setURL(g.URL_PREFIX_CL + name);
        src.setDriverString(g.DRIVER_CL);
        src.setUsername("APP");
        src.setPassword("app");
        src.setSelectedDatabase(db);
        return src;
    }

    /** A target opened as the panel does it, reading the source as importDatabaseFromJDBC does. */
    static JdbcDomainConnection reading(String from, String to) throws Exception {
        // The target is created empty and opened through the engine; only its Database model is
        // used from here on.
        TestDb.create(to);
        db2j.s.Database db = TestDb.open(to).selectedDatabase;
        JdbcDomainConnection src = source(from, db);
        // Column types are read while db still has its engine connection, before
        // setDomainConnection gives db to src.
        db.getColumnTypes();
        db.setDomainConnection(src);
        return src;
    }

    /** A driver that refuses getPrimaryKeys and getImportedKeys or, nameless, gives its foreign keys no FK_NAME. */
    static class Refusing implements InvocationHandler {
        Object target;
        boolean nameless;
        static Object wrap(Object target, Class c, boolean nameless) {
            Refusing r = new Refusing();
            r.target = target;
            r.nameless = nameless;
            return Proxy.newProxyInstance(Refusing.class.getClassLoader(), new Class[] { c }, r);
        }
        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            // A Connection's getMetaData result is wrapped too, so the rules below also apply to
            // the DatabaseMetaData calls that read keys.
            if (m.getName().equals("getMetaData") && target instanceof Connection) return wrap(m.invoke(target, args), DatabaseMetaData.class, nameless);
            if (nameless && m.getName().equals("getImportedKeys")) return wrap(m.invoke(target, args), ResultSet.class, true);
            // Column 12 of a getImportedKeys row is FK_NAME in JDBC. Only getObject with an
            // Integer 12 argument is matched, so reads by column name pass through.
            if (nameless && m.getName().equals("getObject") && args[0].equals(12)) return null;
            // Without nameless, any method whose name starts with getPrimaryKeys or
            // getImportedKeys fails, on whichever interface is proxied.
            if (!nameless && (m.getName().startsWith("getPrimaryKeys") || m.getName().startsWith("getImportedKeys"))) throw new SQLException("refused");
            return m.invoke(target, args);
        }
    }

    /**
     * Reads the first column of the first row as an int, so the query must return at least one
     * row.
     */
    static int count(Connection con, String sql) throws Exception {
        ResultSet rs = con.createStatement().executeQuery(sql);
        rs.next();
        int n = rs.getInt(1);
        rs.close();
        return n;
    }

    static db2j.s.ColumnDescriptor column(Vector columns, int i) {
        return (db2j.s.ColumnDescriptor) columns.elementAt(i);
    }

    @Test
    public void readsSchemasTablesColumnsIndexesAndKeys() throws Exception {
        TestDb.create("i7_read", "CREATE SCHEMA S1", P, C, "CREATE INDEX S1.C_QTY ON S1.C (QTY)", "CREATE VIEW S1.V AS SELECT ID FROM S1.P");
        JdbcDomainConnection src = reading("i7_read", "i7_readto");
        db2j.s.Database db = src.selectedDatabase;
        assertNotNull(db.getSchemaForName("S1"));
        Table p = db.getTable("P", "S1"), c = db.getTable("C", "S1");
        assertEquals("V", ((db2j.s.Descriptor) db.getViews().elementAt(0)).getName());
        // P's columns and keys are read before C's, and the foreign key of C is later expected to
        // point at the very Key object read for P.
        src.getColumns(p);
        Vector cols = src.getColumns(c);
        assertEquals("INT", column(cols, 0).getType());
        assertFalse(column(cols, 0).getNullable());
        assertEquals("DECIMAL", column(cols, 2).getType());
        assertEquals(9, column(cols, 2).getPrecision());
        assertEquals(2, column(cols, 2).getScale());
        // The source's type list uses the JDBC name INTEGER, while the column itself maps to INT.
        assertTrue(src.getColumnTypes().contains("INTEGER"));
        src.getIndexes(c);
        // The index's create statement quotes both the schema and the index name.
        assertTrue(c.getIndexForName("C_QTY").getCreateString().startsWith("CREATE INDEX \"S1\".\"C_QTY\""));
        src.getKeys(p);
        Vector keys = src.getKeys(c);
        Key pk = (Key) keys.elementAt(0);
        assertEquals("C_PK", pk.getName());
        assertTrue(pk.isPrimaryKey());
        ForeignKey fk = (ForeignKey) keys.elementAt(1);
        assertEquals("C_FK", fk.getName());
        assertEquals("PID", column(fk.getColumnObjects(), 0).getName());
        assertSame(p.getPrimaryKey(), fk.getReferencedKey());
        src.close();
    }

    @Test
    public void keysComeFromIndexInfoWhenTheDriverRefusesThem() throws Exception {
        // P has no declared key, only a unique index named "PrimaryKey" in quotes to keep its
        // case, and C has only a plain index on (PID, CID).
        TestDb.create("i7_fall", "CREATE TABLE P (ID INT NOT NULL, K INT NOT NULL)", "CREATE UNIQUE INDEX \"PrimaryKey\" ON P (ID, K)",
            "CREATE TABLE C (CID INT, PID INT)", "CREATE INDEX PC ON C (PID, CID)");
        JdbcDomainConnection src = reading("i7_fall", "i7_fallto");
        Connection con = src.getConnection();
        // From here on, the source refuses getPrimaryKeys and getImportedKeys.
        src.setConnection((Connection) Refusing.wrap(con, Connection.class, false));
        Table p = src.selectedDatabase.getTable("P"), c = src.selectedDatabase.getTable("C");
        src.getColumns(p);
        src.getColumns(c);
        Vector pkeys = src.getKeys(p);
        // The refusals clear both support flags; the keys then come from index information.
        assertFalse(src.supportsGetPrimaryKeys);
        assertFalse(src.supportsGetImportedKeys);
        Key pk = p.getPrimaryKey();
        // The key's name joins the table and index names: "P" + "_" + "PrimaryKey".
        assertEquals("P_PrimaryKey", pk.getName());
        // one key of both columns, and getKeys returns it
        assertEquals("[ID, K]", pk.getColumnObjects().toString());
        assertEquals(1, pkeys.size());
        assertSame(pk, pkeys.elementAt(0));
        Vector keys = src.getKeys(c);
        assertEquals(1, keys.size());
        ForeignKey fk = (ForeignKey) keys.elementAt(0);
        // The foreign key takes the plain index's name and column order, and it is linked to P's
        // key although the source declares no foreign key.
        assertEquals("PC", fk.getName());
        assertEquals("[PID, CID]", fk.getColumnObjects().toString());
        assertSame(pk, fk.getReferencedKey());
        con.close();
    }

    /** Foreign key rows that carry no FK_NAME make one key of their columns. */
    @Test(timeout = 60000)
    public void foreignKeyRowsWithoutANameMakeOneKey() throws Exception {
        TestDb.create("i24_noname", "CREATE TABLE P (ID INT NOT NULL PRIMARY KEY)",
            "CREATE TABLE C (CID INT, PID INT, CONSTRAINT C_FK FOREIGN KEY (PID) REFERENCES P (ID))");
        JdbcDomainConnection src = reading("i24_noname", "i24_nonameto");
        Connection con = src.getConnection();
        // Nameless mode: getImportedKeys works, but FK_NAME reads as null.
        src.setConnection((Connection) Refusing.wrap(con, Connection.class, true));
        Table c = src.selectedDatabase.getTable("C");
        src.getColumns(c);
        Vector keys = src.getKeys(c);
        assertEquals(1, keys.size());
        // Rows without a name still give exactly one key, whose name is null.
        assertNull(((ForeignKey) keys.elementAt(0)).getName());
        assertEquals("[PID]", ((ForeignKey) keys.elementAt(0)).getColumnObjects().toString());
        con.close();
    }

    @Test
    public void importCopiesSchemasTablesKeysIndexesAndForeignKeys() throws Exception {
        // S2.LIST is a Java user type, and U.L is the column that uses it.
        TestDb.create("i7_imp", "CREATE SCHEMA S1", P, C, "CREATE INDEX S1.C_QTY ON S1.C (QTY)", "CREATE VIEW S1.V AS SELECT ID FROM S1.P",
            "CREATE SCHEMA S2", "CREATE TYPE S2.LIST EXTERNAL NAME 'java.util.ArrayList' LANGUAGE JAVA", "CREATE TABLE S2.U (ID INT, L S2.LIST)");
        // C_PK names a constraint of the target's S1 already (X0Y32): C's key becomes C_PK1
        TestDb.create("i7_impto", "CREATE SCHEMA S1", "CREATE TABLE S1.X (A INT NOT NULL, CONSTRAINT C_PK PRIMARY KEY (A))");
        // The import target already holds S1 and the constraint name C_PK.
        EngineDomainConnection to = TestDb.open("i7_impto");
        JdbcDomainConnection src = source("i7_imp", to.selectedDatabase);
        Listener l = new Listener();
        src.setProgressListener(l);
        src.importDatabaseFromJDBC(to.selectedDatabase, false, new CustomTypeMap() {
            // Only the quoted name "S2"."LIST" is mapped; null leaves every other type to the
            // default mapping.
            public String getMappedType(String name) {
                return name.equals("\"S2\".\"LIST\"") ? "LONG VARCHAR" : null;
            }
        });
        // Success data is the empty string, failure stays unset and progress ends at 100.
        assertEquals("", l.success);
        assertNull(l.failure);
        assertEquals(100.0, l.last, 0.0);
        // The import hands the target model back to its engine connection.
        assertSame(to, to.selectedDatabase.getDomainConnection());
        // Tables are among the reported messages; here C of S1 is checked.
        assertTrue(l.messages.contains(to.selectedDatabase.getTable("C", "S1")));
        Connection con = to.getConnection();
        DatabaseMetaData md = con.getMetaData();
        assertEquals(1, count(con, "SELECT COUNT(*) FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = 'S2'"));
        ResultSet rs = md.getPrimaryKeys(null, "S1", "C");
        assertTrue(rs.next());
        assertEquals("C_PK1", rs.getString("PK_NAME"));
        rs.close();
        rs = md.getImportedKeys(null, "S1", "C");
        assertTrue(rs.next());
        assertEquals("C_FK", rs.getString("FK_NAME"));
        assertEquals("PID", rs.getString("FKCOLUMN_NAME"));
        rs.close();
        // The index C_QTY exists in the target as a conglomerate.
        assertEquals(1, count(con, "SELECT COUNT(*) FROM SYS.SYSCONGLOMERATES WHERE CONGLOMERATENAME = 'C_QTY'"));
        rs = md.getColumns(null, "S2", "U", "L");
        assertTrue(rs.next());
        // The user-typed column was created with the mapped type.
        assertEquals("LONG VARCHAR", rs.getString("TYPE_NAME"));
        rs.close();
        src.close();
        to.close();
    }

    @Test
    public void withDataTheTablesAreCreatedAndEachRejectedCopyIsReported() throws Exception {
        // A has one row and B has none.
        TestDb.create("i7_data", "CREATE TABLE A (X INT)", "CREATE TABLE B (Y INT)", "INSERT INTO A VALUES (1)");
        TestDb.create("i7_datato");
        EngineDomainConnection to = TestDb.open("i7_datato");
        JdbcDomainConnection src = source("i7_data", to.selectedDatabase);
        Listener l = new Listener();
        src.setProgressListener(l);
        src.importDatabaseFromJDBC(to.selectedDatabase, true, null);
        Table a = to.selectedDatabase.getTable("A"), b = to.selectedDatabase.getTable("B");
        // Copying with data reports exactly one SQLException for each table, A ends with no rows,
        // and the import still reports success with the empty string.
        assertEquals(1, l.errorsFrom(a));
        assertEquals(1, l.errorsFrom(b));
        assertEquals(0, count(to.getConnection(), "SELECT COUNT(*) FROM APP.A"));
        assertEquals("", l.success);
        src.close();
        to.close();
    }

    @Test
    public void anInterruptedThreadStopsTheImport() throws Exception {
        TestDb.create("i7_intr", "CREATE SCHEMA S1", "CREATE SCHEMA S2", "CREATE TABLE S1.T (X INT)");
        TestDb.create("i7_intrto");
        EngineDomainConnection to = TestDb.open("i7_intrto");
        JdbcDomainConnection src = source("i7_intr", to.selectedDatabase);
        // This listener records nothing; it only sets the interrupt flag of the importing thread
        // when the first Schema is reported.
        Listener l = new Listener() {
            public void onSendBackMessage(Object source, Object message) {
                // the user interrupts when the first schema is reported
                if (message instanceof db2j.s.Schema) Thread.currentThread().interrupt();
            }
        };
        src.setProgressListener(l);
        try {
            src.importDatabaseFromJDBC(to.selectedDatabase, false, null);
        } finally {
            // Thread.interrupted both checks and clears the flag, and running it in finally leaves
            // the test thread uninterrupted even if the import throws.
            assertTrue(Thread.interrupted());
        }
        // The import fails with the user-interrupt message, gives the target back to its
        // connection and creates no table.
        assertEquals(AppUI.getTextMessage("CV_UsrIntr"), l.failure);
        assertNull(l.success);
        assertSame(to, to.selectedDatabase.getDomainConnection());
        assertEquals(0, count(to.getConnection(), "SELECT COUNT(*) FROM SYS.SYSTABLES WHERE TABLENAME = 'T'"));
        src.close();
        to.close();
    }

    @Test
    public void typeMappingRules() {
        JdbcDomainConnection c = new JdbcDomainConnection();
        db2j.s.ColumnDescriptor col = new db2j.s.ColumnDescriptor((Table) null);
        // 1111, 2000 and -3 are java.sql.Types OTHER, JAVA_OBJECT and VARBINARY. With OTHER, the
        // native name decides: "bool" maps to BOOLEAN and leaves an SQLWarning on the column, and
        // "int4" maps to INT.
        assertEquals("BOOLEAN", c.getColumnTypeByJdbcTypeIndex(col, 1111, "bool"));
        assertTrue(col.getErrInfo() instanceof SQLWarning);
        assertEquals("INT", c.getColumnTypeByJdbcTypeIndex(col, 1111, "int4"));
        // With JAVA_OBJECT, "LONGINTEGER" maps to BIGINT and any other class name to JAVATYPE;
        // VARBINARY maps to LONG BIT VARYING.
        assertEquals("BIGINT", c.getColumnTypeByJdbcTypeIndex(col, 2000, "LONGINTEGER"));
        assertEquals("JAVATYPE", c.getColumnTypeByJdbcTypeIndex(col, 2000, "java.util.List"));
        assertEquals("LONG BIT VARYING", c.getColumnTypeByJdbcTypeIndex(col, -3, "VARBINARY"));
        // Once a custom map is set, its answer is used, and a null answer turns "bool" under OTHER
        // into JAVATYPE instead of BOOLEAN.
        c.setCustomTypeMap(new CustomTypeMap() {
            public String getMappedType(String name) {
                return name.equals("money") ? "DECIMAL" : null;
            }
        });
        assertEquals("DECIMAL", c.getColumnTypeByJdbcTypeIndex(col, 1111, "money"));
        assertEquals("JAVATYPE", c.getColumnTypeByJdbcTypeIndex(col, 1111, "bool"));
        // Mapping by sample value: a byte array maps to LONG BIT VARYING, a String to LONG
        // VARCHAR, and a BigDecimal has no mapping.
        assertEquals("LONG BIT VARYING", c.mapJavaTypeToCloudscape(new byte[1]));
        assertEquals("LONG VARCHAR", c.mapJavaTypeToCloudscape("x"));
        assertNull(c.mapJavaTypeToCloudscape(new BigDecimal(1)));
        // The static mapping takes the JDBC name and the native name. "bool" wins over CHAR,
        // COUNTER over OTHER, and DATETIME gives TIMESTAMP even with an empty JDBC name; VARCHAR
        // stays as it is.
        assertEquals("BOOLEAN", JdbcDomainConnection.mapJDBCTypeToCloudscape("CHAR", "bool"));
        assertEquals("INT", JdbcDomainConnection.mapJDBCTypeToCloudscape("INTEGER", "int"));
        assertEquals("INT", JdbcDomainConnection.mapJDBCTypeToCloudscape("OTHER", "COUNTER"));
        assertEquals("TIMESTAMP", JdbcDomainConnection.mapJDBCTypeToCloudscape("", "DATETIME"));
        assertEquals("VARCHAR", JdbcDomainConnection.mapJDBCTypeToCloudscape("VARCHAR", "varchar"));
    }

    @Test
    public void setErrMsgChainsExceptionsAndReplacesOtherMessages() {
        JdbcDomainConnection c = new JdbcDomainConnection();
        Listener l = new Listener();
        c.setProgressListener(l);
        db2j.s.ColumnDescriptor col = new db2j.s.ColumnDescriptor((Table) null);
        SQLException first = new SQLException("1"), second = new SQLException("2");
        // The first SQLException becomes the column's error info, and the second is chained to it
        // with setNextException; both are reported with the column as source.
        c.setErrMsg(col, first);
        c.setErrMsg(col, second);
        assertSame(first, col.getErrInfo());
        assertSame(second, first.getNextException());
        assertEquals(2, l.errorsFrom(col));
        // A String replaces the error info outright and is reported with the connection, not the
        // column, as its source.
        c.setErrMsg(col, "text");
        assertEquals("text", col.getErrInfo());
        assertSame(c, l.sources.lastElement());
    }

    @Test
    public void columnTypesFollowTheData() throws Exception {
        // T has one row to derive types from, E has none, and W has one column but is later read
        // with two.
        TestDb.create("i7_data2", "CREATE TABLE T (S VARCHAR(10), N SMALLINT, D DECIMAL(5,2))", "INSERT INTO T VALUES ('a', 1, 1.5)",
            "CREATE TABLE E (S VARCHAR(10))", "CREATE TABLE W (A VARCHAR(5))", "INSERT INTO W VALUES ('w')");
        JdbcDomainConnection src = reading("i7_data2", "i7_data2to");
        Listener l = new Listener();
        src.setProgressListener(l);
        Table t = src.selectedDatabase.getTable("T"), e = src.selectedDatabase.getTable("E"), w = src.selectedDatabase.getTable("W");
        Vector cols = src.getColumns(t);
        src.getColumns(e);
        // With data present, VARCHAR widens to LONG VARCHAR and SMALLINT to INT, while DECIMAL
        // stays; the empty table E returns false.
        assertTrue(src.resetColumnTypesToMatchData(t, null));
        assertEquals("LONG VARCHAR", column(cols, 0).getType());
        assertEquals("INT", column(cols, 1).getType());
        assertEquals("DECIMAL", column(cols, 2).getType());
        assertFalse(src.resetColumnTypesToMatchData(e, null));
        // The result set carries one more column than W declares.
        ResultSet rs = src.getConnection().createStatement().executeQuery("SELECT A, 7 FROM W");
        rs.next();
        // Before W's columns are read, the match returns true but adds nothing. Afterwards it adds
        // a second column typed INT from the literal 7 and reports the column-count mismatch for
        // W.
        assertTrue(src.matchTableColumnsAndColumnTypesToData(w, rs));
        assertEquals(0, w.getColumns().size());
        src.getColumns(w);
        assertTrue(src.matchTableColumnsAndColumnTypesToData(w, rs));
        assertEquals(2, w.getColumns().size());
        assertEquals("INT", column(w.getColumns(), 1).getType());
        assertTrue(l.messages.contains(AppUI.getTextMessage("CV_TableSchemaNotMatchColCount", "W")));
        rs.close();
        src.close();
    }

    /** A composite primary key keeps its key order, so the copied foreign key pairs the right columns. */
    @Test
    public void compositePrimaryKeyKeepsItsKeyOrder() throws Exception {
        // DELIVERY's foreign key names no columns, so it refers to SUPPLY's primary key in the
        // order (SNO, PNO).
        TestDb.create("i15_key", "CREATE TABLE SUPPLY (SNO INT NOT NULL, PNO INT NOT NULL, PRIMARY KEY (SNO, PNO))",
            "CREATE TABLE DELIVERY (SNO INT, PNO INT, FOREIGN KEY (SNO, PNO) REFERENCES SUPPLY)");
        TestDb.create("i15_keyto");
        EngineDomainConnection to = TestDb.open("i15_keyto");
        JdbcDomainConnection src = source("i15_key", to.selectedDatabase);
        // Imports structure only, without data.
        src.importDatabaseFromJDBC(to.selectedDatabase, false, null);
        assertEquals("[SNO, PNO]", to.selectedDatabase.getTable("SUPPLY").getPrimaryKey().getColumnObjects().toString());
        java.sql.Statement stmt = to.getConnection().createStatement();
        stmt.execute("INSERT INTO SUPPLY VALUES (1, 10)");
        stmt.execute("INSERT INTO DELIVERY VALUES (1, 10)");
        try {
            // The swapped pair (10, 1) matches no SUPPLY row, and 23503 is the engine's foreign
            // key violation state, which shows the copied key pairs SNO with SNO.
            stmt.execute("INSERT INTO DELIVERY VALUES (10, 1)");
            fail();
        } catch (SQLException ex) {
            assertEquals("23503", ex.getSQLState());
        }
        src.close();
        to.close();
    }
}
