/*
 * Builds or changes model objects (tables, keys, indexes, checks, foreign keys, schemas, views,
 * triggers, aliases, stored statements, database properties and jar files) and saves them through
 * EngineDomainConnection. Each outcome is checked by reopening the connection, by refreshing the
 * model, or through the SQLState of a thrown SQLException. Some saves report engine errors by
 * printing them instead of throwing, so each test runs with AppUI.out redirected into a buffer
 * that shown() reads and clears. The class-level database supplies the table P that a new foreign
 * key references, the column C.OLD to drop, one trigger and one Java function.
 */
package db2j.ad;

import static org.junit.Assert.*;

import com.ibm.db2j.tools.i18n.AppUI;
import db2j.TestDb;
import db2j.s.*;
import java.io.*;
import java.sql.SQLException;
import java.util.Vector;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.*;

/** Model objects saved through EngineDomainConnection and read back; the engine statements Derby rejects. */
public class ModelSaveTest {
    private PrintStream savedOut;
    /**
     * Swapped in as AppUI.out before each test and put back after it; shown() returns its text and
     * empties it, so each check sees only output since the last call.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeClass
    public static void createDb() throws Exception {
        TestDb.create("i6_save",
            "CREATE TABLE P (PID INT NOT NULL PRIMARY KEY)",
            "CREATE TABLE C (ID INT, OLD CHAR(3))",
            "CREATE TRIGGER TR AFTER INSERT ON P FOR EACH ROW VALUES 1",
            "CREATE FUNCTION F1(X INT) RETURNS INT LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME 'java.lang.Math.abs'");
    }

    @Before
    public void capture() {
        savedOut = AppUI.out;
        AppUI.out = new PrintStream(out, true);
    }

    @After
    public void restore() {
        AppUI.out = savedOut;
    }

    private String shown() {
        String text = out.toString();
        out.reset();
        return text;
    }

    private static db2j.s.ColumnDescriptor column(Table t, String name, String type) {
        // Creates the column, sets its type and adds it to the table, in that order.
        db2j.s.ColumnDescriptor c = new db2j.s.ColumnDescriptor(name, t);
        c.setType(type);
        t.addColumn(c);
        return c;
    }

    @Test
    public void newTableWithKeysIndexAndCheckIsSaved() throws Exception {
        EngineDomainConnection conn = TestDb.open("i6_save");
        db2j.s.Database db = conn.selectedDatabase;
        Table t = new Table();
        t.setName("T1");
        t.setParent(db.getTablesGroup());
        // The table joins the database's tables group before it has any columns.
        t.addToParent();
        column(t, "ID", "INT").setNullable(false);
        db2j.s.ColumnDescriptor name = column(t, "NAME", "VARCHAR");
        name.setLength(20);
        name.setDefaultValue("'x'");
        column(t, "PID", "INT");
        // Saving a table that names no schema places it in APP.
        conn.saveTable(t);
        assertEquals(db.getSchemaIdForName("APP"), t.getSchemaId());
        // Numbering comes before the column number arrays, so 1, 2 and 3 refer to ID, NAME and
        // PID.
        t.updateColumnNumbers();
        // With a null name, new objects get generated names: NewKey1, NewIndex1 and NewCheck1.
        Key pk = t.createNewKey(null);
        pk.setColumnNumbers(new int[] {1});
        conn.saveKey(pk);
        Index index = t.createNewIndex(null);
        index.setColumnNumbers(new int[] {2});
        conn.saveIndex(index);
        Check check = t.createNewCheck(null);
        check.setDefinition("(ID > 0)");
        conn.saveDomain(check);
        ForeignKey fk = new ForeignKey();
        fk.setName("FK1");
        fk.setParent(t.getKeysGroup());
        t.addKey(fk);
        fk.setColumnNumbers(new int[] {3});
        // P's first key is its primary key on PID.
        fk.setReferencedKey((Key) db.getTable("P").getKeys().elementAt(0));
        conn.saveKey(fk);
        conn.close();

        // A fresh connection reads T1 from the engine, not from the objects built above.
        conn = TestDb.open("i6_save");
        Table read = conn.selectedDatabase.getTable("T1");
        assertEquals(t.getId(), read.getId());
        db2j.s.ColumnDescriptor id = read.getColumn("ID");
        assertFalse(id.getNullable());
        assertEquals(20, read.getColumn("NAME").getLength());
        assertEquals("'x'", read.getColumn("NAME").getDefaultValue());
        assertTrue(read.isPrimaryKeyColumn(id));
        assertEquals("[NewKey1, FK1]", read.getKeys().toString());
        assertEquals("P", ((ForeignKey) read.getKeyForName("FK1")).getReferencedKey().getTable().getName());
        assertNotNull(read.getIndexForName("NewIndex1"));
        assertNotNull(read.getCheckForName("NewCheck1"));
        conn.close();
    }

    @Test
    public void schemaAndViewAreSavedWithTheirIds() throws Exception {
        EngineDomainConnection conn = TestDb.open("i6_save");
        db2j.s.Database db = conn.selectedDatabase;
        Schema schema = new Schema("S6", db);
        // Saving the schema gives it an id, which the saved view then carries as its schema id.
        conn.saveSchema(schema);
        View view = new View();
        view.setName("V1");
        view.setSchemaName("S6");
        view.setParent(db.getViewsGroup());
        view.setDefinition("CREATE VIEW S6.V1 AS SELECT PID FROM APP.P");
        conn.saveView(view);
        assertEquals(schema.getId(), view.getSchemaId());
        // After a refresh, the engine's own schema id and view id match those of the saved
        // objects.
        db.refresh();
        assertEquals(schema.getId(), db.getSchemaIdForName("S6"));
        assertNotNull(db.getViewForId(view.getId()));
        conn.close();
    }

    @Test
    public void changedTableSavesAddAndDropButNotModify() throws Exception {
        EngineDomainConnection conn = TestDb.open("i6_save");
        Table t = conn.selectedDatabase.getTable("C");
        // OLD is dropped and a generated NewColumn1 of type INT is added, so the saved order is
        // ID, NewColumn1.
        t.dropColumn(t.getColumn("OLD"));
        db2j.s.ColumnDescriptor added = t.getNewColumn();
        added.setType("INT");
        t.addColumn(added);
        conn.saveTable(t);
        assertEquals("[ID, NewColumn1]", t.getColumns().toString());
        conn.selectedDatabase.refresh();
        assertEquals("[ID, NewColumn1]", conn.selectedDatabase.getTable("C").getColumns().toString());
        // Only modifying an existing column fails: the statement is rejected with syntax error
        // 42X01.
        added.setNullable(false);
        try {
            conn.saveTable(t);
            fail();
        } catch (SQLException ex) {
            assertEquals("42X01", ex.getSQLState());
        }
        // COUNT(*) gives one row, showing the connection still answers after the failed save.
        assertEquals(1, conn.getContainer("SELECT COUNT(*) FROM C").getRowCount());
        conn.close();
    }

    @Test
    public void triggerAliasAndStoredStatement() throws Exception {
        EngineDomainConnection conn = TestDb.open("i6_save");
        Trigger trigger = (Trigger) conn.getTriggers().elementAt(0);
        // Disabling the trigger produces a statement the engine rejects with 42X01. The error is
        // printed to AppUI.out, not thrown.
        trigger.setEnabled(false);
        conn.saveTriggerUpdate(trigger);
        assertTrue(shown().contains("ERROR 42X01"));
        // Saving a trigger marked deleted drops it, leaving none.
        trigger.setStatusDeleted();
        conn.saveTrigger(trigger);
        assertEquals(0, conn.getTriggers().size());

        Alias alias = (Alias) conn.getAliases().elementAt(0);
        // The only alias, function F1, is dropped and then created again. After the second save,
        // its id matches the one the engine lists.
        alias.setStatusDeleted();
        conn.saveAlias(alias);
        assertEquals(0, conn.getAliases().size());
        alias.setStatusAdded();
        conn.saveAlias(alias);
        assertTrue(alias.isSaved());
        assertEquals(((Alias) conn.getAliases().elementAt(0)).getId(), alias.getId());

        StoredStatement statement = new StoredStatement(new a(new Object[] {null, "S1", "APP", null, "VALUES 1"},
            new String[] {"domainid", "name", "schemaName", "schemaid", "text"}), conn.selectedDatabase);
        // The create statement quotes schema and name and puts the text on an indented AS line.
        // Saving it throws 42X01 instead of printing.
        assertEquals("CREATE STATEMENT \"APP\".\"S1\"\n   AS VALUES 1", statement.getCreateString());
        statement.setStatusAdded();
        try {
            conn.saveStoredStatement(statement);
            fail();
        } catch (SQLException ex) {
            assertEquals("42X01", ex.getSQLState());
        }
        conn.close();
    }

    private static db2j.s.DatabaseProperty changed(String name, String from, String to) {
        // The property is marked saved with its old value and then set to a new one, so it counts
        // as changed.
        db2j.s.DatabaseProperty prop = new db2j.s.DatabaseProperty(name, from);
        prop.setStatusSaved();
        prop.setValue(to);
        return prop;
    }

    @Test
    public void databasePropsAreSavedInOneTransaction() throws Exception {
        EngineDomainConnection conn = TestDb.open("i6_save");
        Vector props = new Vector();
        db2j.s.DatabaseProperty good = changed("i6.prop", "a", "b");
        props.addElement(good);
        // The batch is saved and committed, and the property is marked saved.
        assertTrue(conn.saveDatabaseProps(props));
        assertTrue(good.isSaved());
        assertEquals("b", conn.getDatabaseProperty("i6.prop"));
        good.setValue("c");
        // Good is changed again, to "c", alongside an invalid connection mode. The batch fails
        // with 4250B and is rolled back as a whole: good stays changed, its stored value stays
        // "b", and autocommit is back on.
        props.addElement(changed("derby.database.defaultConnectionMode", "fullAccess", "bogus"));
        try {
            conn.saveDatabaseProps(props);
            fail();
        } catch (SQLException ex) {
            assertEquals("4250B", ex.getSQLState());
        }
        assertTrue(good.isChanged());
        assertEquals("b", conn.getDatabaseProperty("i6.prop"));
        assertTrue(conn.getConnection().getAutoCommit());
        conn.close();
    }

    @Test
    public void jarProceduresOfTheEngineAreRejectedAndShown() throws Exception {
        File jar = new File(TestDb.HOME, "i6.jar");
        // A jar of one entry holding one byte, installed in the database as APP.MYJAR.
        JarOutputStream stream = new JarOutputStream(new FileOutputStream(jar));
        stream.putNextEntry(new ZipEntry("a.txt"));
        stream.write(1);
        stream.close();
        TestDb.create("i6_jar", "CALL SQLJ.INSTALL_JAR('" + jar.toURI() + "', 'APP.MYJAR', 0)");
        EngineDomainConnection conn = TestDb.open("i6_jar");
        JarFile file = (JarFile) conn.getJarFiles().elementAt(0);
        file.setFilePath(jar.getPath());
        // The saved file name begins with the jar name plus ".jar.G".
        assertTrue(conn.getJarFileSavedName("MYJAR").startsWith("MYJAR.jar.G"));
        // Saving, replacing and deleting the jar each print ERROR 42X51 without throwing. Reading
        // its contents prints 42X01 and returns null, and the jar stays listed.
        conn.saveJarFile(file);
        assertTrue(shown().contains("ERROR 42X51"));
        conn.replaceJarFile(file);
        assertTrue(shown().contains("ERROR 42X51"));
        conn.deleteJarFile(file);
        assertTrue(shown().contains("ERROR 42X51"));
        assertNull(conn.getJarFileContents(file));
        assertTrue(shown().contains("ERROR 42X01"));
        assertEquals("MYJAR", ((JarFile) conn.getJarFiles().elementAt(0)).getName());
        conn.close();
    }

    /** A table whose changes were all set back saves nothing; a changed view is dropped and created. */
    @Test
    public void changesSetBackSaveNoStatement() throws Exception {
        TestDb.create("i13_back", "CREATE TABLE CUSTOMER (ID INT, CITY VARCHAR(20))",
            "INSERT INTO CUSTOMER VALUES (1, 'Bern')", "CREATE VIEW V AS SELECT ID FROM CUSTOMER");
        EngineDomainConnection conn = TestDb.open("i13_back");
        Table t = conn.selectedDatabase.getTable("CUSTOMER");
        t.getColumn("CITY").setLength(30);
        // Setting the length back to its old value leaves nothing to save, so saveTable runs no
        // statement and the row survives.
        t.getColumn("CITY").setLength(20);
        Vector saved = new Vector();
        t.addSaveStrings(saved);
        assertEquals("[]", saved.toString());
        conn.saveTable(t);
        assertEquals(1, conn.getContainer("SELECT * FROM CUSTOMER").getRowCount());

        View view = (View) conn.selectedDatabase.getViews().elementAt(0);
        // A changed view is saved as a DROP of the quoted name, followed by its definition exactly
        // as written.
        view.setDefinition("CREATE VIEW V AS SELECT CITY FROM CUSTOMER");
        view.setStatusChanged();
        view.addSaveStrings(saved);
        assertEquals("[DROP VIEW \"APP\".\"V\", CREATE VIEW V AS SELECT CITY FROM CUSTOMER]", saved.toString());
        conn.close();
    }
}
