/*
 * Checks the engine-wide side of EngineDomainConnection. getDatabaseList reports databases by
 * name, shutDownSelectedDB shuts down one database and closes its connection, a URL carrying
 * ;shutdown=true is refused when a database is selected, and the static shutdown stops the whole
 * engine. The last test sets the bootAll system properties temporarily, restores their earlier
 * values in finally, and shuts the engine down once more at the end so the next connection boots
 * it without them.
 */
package db2j.ad;

import static org.junit.Assert.*;

import com.ibm.db2j.tools.i18n.AppUI;
import db2j.TestDb;
import db2j.cp.g;
import db2j.s.Database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.Test;

/** The engine's database list and the two shutdowns of EngineDomainConnection. */
public class EngineShutdownTest {
    /**
     * Collects the value of column 1 of each row in the database list, which the tests compare
     * with database names.
     */
    static Vector databases() throws Exception {
        k list = EngineDomainConnection.getDatabaseList(g.DRIVER_CL, null, null);
        Vector names = new Vector();
        for (int i = 0; i < list.getRowCount(); i++)
            names.addElement(list.getRow(i).getObject(1));
        return names;
    }

    /**
     * Puts a system property back to its saved value, clearing it when there was none before.
     */
    static void restore(String name, String value) {
        if (value == null)
            System.clearProperty(name);
        else
            System.setProperty(name, value);
    }

    @Test
    public void databaseListHasTheBootedDatabases() throws Exception {
        TestDb.create("i5_listed");
        assertTrue(databases().contains("i5_listed"));
    }

    @Test
    public void shutDownSelectedDBMarksTheDatabase() throws Exception {
        TestDb.create("i5_single");
        EngineDomainConnection conn = TestDb.open("i5_single");
        // One call marks the model's database as shut down, closes the connection and drops the
        // database from the engine's list.
        conn.shutDownSelectedDB();
        assertTrue(conn.selectedDatabase.isShutdown);
        assertTrue(conn.con.isClosed());
        assertFalse(databases().contains("i5_single"));
    }

    @Test
    public void aShutdownUrlIsRefused() throws Exception {
        // The URL creates and shuts down in one go. setSelectedDatabase must throw, with a message
        // naming the ;shutdown=true attribute and ending in the line separator.
        Database db = new Database("i5_refused", new g(), g.URL_PREFIX_CL + "i5_refused;create=true;shutdown=true");
        try {
            new EngineDomainConnection().setSelectedDatabase(db);
            fail();
        } catch (Exception ex) {
            assertEquals(AppUI.getTextMessage("CV_DoNotIssu0OnConnUrl1", ";shutdown=true",
                System.getProperty("line.separator")), ex.getMessage());
        }
    }

    @Test
    public void shutdownStopsTheEngineOnceAndBootAllListsEveryDatabase() throws Exception {
        TestDb.create("i5_boot");
        EngineDomainConnection conn = TestDb.open("i5_boot");
        // Both bootAll properties are saved before the shutdown so finally can put them back, even
        // though only the db2j one is set here.
        String db2jBootAll = System.getProperty("db2j.system.bootAll");
        String derbyBootAll = System.getProperty("derby.system.bootAll");
        try {
            EngineDomainConnection.shutdown();
            // The static shutdown also closes this open connection.
            assertTrue(conn.con.isClosed());
            // bootAll acts when the engine boots: the list boots it again, with every database
            // under db2j.system.home, though none was opened since
            System.setProperty("db2j.system.bootAll", "true");
            assertTrue(databases().contains("i5_boot"));
            // the engine is shut down once only: a second call leaves it running
            Connection plain = DriverManager.getConnection(g.URL_PREFIX_CL + "i5_boot");
            EngineDomainConnection.shutdown();
            assertFalse(plain.isClosed());
            plain.close();
        } finally {
            restore("db2j.system.bootAll", db2jBootAll);
            restore("derby.system.bootAll", derbyBootAll);
        }
        // After the properties are restored, a new connection reopens the database. It reports no
        // connection reset and no tables, because i5_boot was created without statements.
        EngineDomainConnection again = TestDb.open("i5_boot");
        assertFalse(JdbcDomainConnection.connectionReset);
        assertEquals(0, again.selectedDatabase.getTables().size());
        again.close();
        // let the engine boot again without bootAll on the next connection
        EngineDomainConnection.shutdown();
    }
}
