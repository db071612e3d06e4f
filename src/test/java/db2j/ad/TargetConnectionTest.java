/*
 * Tests a TargetDomainConnection that reads its catalog through a source EngineDomainConnection on
 * i9_source and saves into the Database for i9_target. Both tests call open first, so whichever
 * runs first builds and links the three objects, and close releases them after the class. The
 * first test reads schemas, tables, views, columns, indexes and keys, then saves a schema, table,
 * view and alias in that order. After each save it checks that the descriptor now carries the id
 * from the target's system tables. The second test calls each publication reader it lists on both
 * connection kinds, expects empty results and compares what each prints to AppUI.out.
 */
package db2j.ad;

import static org.junit.Assert.*;

import com.ibm.db2j.tools.i18n.AppUI;

import db2j.TestDb;
import db2j.cp.g;
import db2j.s.Table;
import db2j.s.StoredStatement;
import db2j.s.PublishedColumnHolder;
import db2j.s.Publication;
import db2j.s.Alias;
import db2j.s.TargetPublication;
import db2j.s.View;
import db2j.s.Database;
import db2j.s.Schema;
import db2j.s.PubTargetDatabaseProperty;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * TargetDomainConnection as a publication target: the catalog comes from a source connection
 * (database A), the saves go into the target database B.
 */
public class TargetConnectionTest {
    /**
     * Static so that both tests share what open builds. conn stays null until open has run, which
     * is what its guard and close test.
     */
    static EngineDomainConnection source;
    static Database target;
    static TargetDomainConnection conn;

    /** A (source) with a schema, a table with a key and an index, a view and a function; B empty. */
    static synchronized void open() throws Exception {
        // Any call after the first returns at once, so the two databases are created and connected
        // once per class run.
        if (conn != null)
            return;
        TestDb.create("i9_source", "CREATE SCHEMA S1",
            "CREATE TABLE S1.T (ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL)",
            "CREATE INDEX S1.T_NAME ON S1.T (NAME)",
            "CREATE VIEW S1.V AS SELECT ID, NAME FROM S1.T",
            "CREATE FUNCTION S1.ABSV(X INT) RETURNS INT LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL "
                + "EXTERNAL NAME 'java.lang.Math.abs'");
        TestDb.create("i9_target");
        source = TestDb.open("i9_source");
        // The target is built directly from g.URL_PREFIX_CL followed by the name, while the source
        // comes from TestDb.open.
        target = new Database("i9_target", new g(), g.URL_PREFIX_CL + "i9_target");
        conn = new TargetDomainConnection();
        // Links the objects both ways: the target's domain connection is conn, and conn reads
        // through source and saves into target.
        target.setDomainConnection(conn);
        conn.setSourceConnection(source);
        conn.setSelectedDatabase(target);
    }

    @AfterClass
    public static void close() {
        // If open never ran there is nothing to close. Only conn and source are closed here.
        if (conn != null) {
            conn.close();
            source.close();
        }
    }

    /** The id B's catalog gives for a name of a catalog table's name column. */
    static String idInTarget(String sql, String name) throws Exception {
        // The name is bound to the single ? of the query.
        k rows = conn.getContainer(sql, new String[] { name });
        // Gives null when no row matches, so an assertEquals against a descriptor id fails instead
        // of throwing. Otherwise it reads the first column of the first row.
        return rows.getRowCount() == 0 ? null : (String) rows.getRow(0).getObject(1);
    }

    @Test
    public void readsTheSourceAndSavesIntoTheTarget() throws Exception {
        open();
        // Only the database behind conn is flagged as a target. The source's selected database is
        // not.
        assertTrue(target.isTargetDatabase());
        assertFalse(source.selectedDatabase.isTargetDatabase());

        // The catalog is A's: its schemas plus APP, its tables and views, columns, indexes, keys.
        Vector schemas = conn.getSchemas();
        // conn lists the source's schemas with APP appended last. For example, if the source
        // reports 5 schemas, conn reports 6, and the last one is APP.
        assertEquals(source.getSchemas().size() + 1, schemas.size());
        assertEquals("APP", ((Schema) schemas.lastElement()).getName());
        // Index 0 holds tables and index 1 holds views, as the casts and the expected names show.
        Vector[] holders = conn.getColumnHolders();
        Table t = (Table) holders[0].elementAt(0);
        View view = (View) holders[1].elementAt(0);
        assertEquals("T", t.getName());
        assertEquals("V", view.getName());
        assertEquals(2, conn.getColumns(t).size());
        assertEquals("T_NAME", ((db2j.s.Descriptor) conn.getIndexes(t).elementAt(0)).getName());
        assertTrue(((db2j.s.Key) conn.getKeys(t).elementAt(0)).isPrimaryKey());
        // The type list must match EngineDomainConnection.cloudscapeTypes element for element, in
        // order.
        assertEquals(java.util.Arrays.asList(EngineDomainConnection.cloudscapeTypes), conn.getColumnTypes());

        // A's schema, table, view and function are created in B, and take B's ids.
        Schema s1 = null;
        // Picks S1 by name. If it is absent, s1 stays null and the getId below throws.
        for (int i = 0; i < schemas.size(); i++)
            if ("S1".equals(((Schema) schemas.elementAt(i)).getName()))
                s1 = (Schema) schemas.elementAt(i);
        // Keeps A's id so the test can show that the save replaces it.
        String sourceId = s1.getId();
        // Marks the schema as added, so the save treats it as new to B.
        s1.setStatusAdded();
        conn.saveSchema(s1);
        assertEquals(idInTarget("SELECT SCHEMAID FROM SYS.SYSSCHEMAS WHERE SCHEMANAME = ?", "S1"), s1.getId());
        // B assigns its own ids, so the id read back differs from A's.
        assertNotEquals(sourceId, s1.getId());

        t.setStatusAdded();
        conn.saveTable(t);
        assertTrue(t.isSaved());
        assertEquals(idInTarget("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = ?", "T"), t.getId());
        // The table now refers to S1 by the id B gave it, which is why the schema is saved before
        // the table.
        assertEquals(s1.getId(), t.getSchemaId());

        // Called only for its effect, before the view is marked and saved. The returned definition
        // is discarded.
        view.getDefinition();
        view.setStatusAdded();
        conn.saveView(view);
        assertEquals(idInTarget("SELECT TABLEID FROM SYS.SYSTABLES WHERE TABLENAME = ?", "V"), view.getId());

        // The first alias in A is the one function created in open, ABSV.
        Alias alias = (Alias) source.getAliases().elementAt(0);
        alias.setStatusAdded();
        conn.saveAlias(alias);
        assertTrue(alias.isSaved());
        assertEquals(idInTarget("SELECT ALIASID FROM SYS.SYSALIASES WHERE ALIAS = ?", "ABSV"), alias.getId());
        // Calling the function in B proves it exists there. Math.abs turns -5 into 5.
        assertEquals(Integer.valueOf(5), conn.getContainer("VALUES S1.ABSV(-5)").getRow(0).getObject(1));

        // The stand-in has no CREATE STATEMENT: the engine's error comes back to the caller.
        StoredStatement statement = (StoredStatement) source.getStoredStatementsAll().elementAt(0);
        // Saving a stored statement runs CREATE STATEMENT, which the engine rejects with SQLState
        // 42X01. The exception must reach the caller, and the statement must stay unsaved.
        statement.setStatusAdded();
        try {
            conn.saveStoredStatement(statement);
            fail("CREATE STATEMENT was accepted");
        } catch (SQLException ex) {
            assertEquals("42X01", ex.getSQLState());
        }
        assertFalse(statement.isSaved());
    }

    /**
     * No publication catalog on the stand-in: EngineDomainConnection shows the engine's error for
     * each reader, TargetDomainConnection runs nothing for a key without SQL; both give empty lists.
     */
    @Test
    public void publicationReadersGiveEmptyListsWithoutThrowing() throws Exception {
        open();
        // Publication P1, named PUB, in schema APP with a null schema id, given as parallel value
        // and column-name arrays.
        Publication pub = new TargetPublication(new a(new Object[] { "P1", "PUB", "APP", null },
            new String[] { "publicationid", "name", "schemaName", "schemaid" }));
        // The view added to the publication is the item whose columns are read below.
        PublishedColumnHolder item = (PublishedColumnHolder) pub.addView(new View());
        // AppUI.out is swapped for each connection and restored in finally, so later output
        // reaches the original stream again.
        PrintStream out = AppUI.out;
        try {
            EngineDomainConnection[] conns = { source, conn };
            for (int i = 0; i < conns.length; i++) {
                ByteArrayOutputStream shown = new ByteArrayOutputStream();
                // A fresh buffer per connection, so text holds only that connection's output.
                AppUI.out = new PrintStream(shown, true);
                EngineDomainConnection c = conns[i];
                assertEquals(0, c.getPublications().size());
                assertEquals(0, c.getPubColumnHolderColumns(item).size());
                assertEquals(0, c.getPublicationTables(pub).size());
                assertEquals(0, c.getPublicationAliases(pub).size());
                assertEquals(0, c.getPublicationParameters(pub).size());
                assertEquals(0, c.getPublicationJarFiles(pub).size());
                assertEquals(0, c.getPublicationStoredStatements(pub).size());
                assertEquals(0, c.getPublicationTriggers(pub).size());
                assertEquals(0, c.getPublicationTargetDDLItems(pub).size());
                assertEquals(0, c.getPubForeignKeysContainer("P1", "T").getRowCount());
                assertEquals(0, c.getPubChecksContainer("P1", "T").getRowCount());
                assertNull(c.getDatabasePropValue(new PubTargetDatabaseProperty("p", "v", pub)));
                String text = shown.toString();
                // The source prints the engine's error, naming PubTriggerByPublicationId among the
                // failing readers. conn must print nothing at all.
                if (c == source)
                    assertTrue(text, text.indexOf("ERROR 42X01") >= 0 && text.indexOf("PubTriggerByPublicationId") >= 0);
                else
                    assertEquals("", text);
            }
            // Checked for conn only, after the loop.
            assertEquals(0, conn.getPublicationViews(pub).size());
        } finally {
            AppUI.out = out;
        }
    }
}
