/*
 * Exercises an EngineDomainConnection against databases that TestDb creates fresh for each test.
 * The tests cover the query history, parameterized queries and updates, and the difference between
 * executeForObject and its _noCatch form on a rejected statement. They also cover commit and
 * rollback with auto-commit off, tab-separated printing of a result set, and connecting through a
 * source that names no driver class. Each test uses its own database name, because TestDb.create
 * needs a name new to the run, and closes the connection at the end.
 */
package db2j.ad;

import static org.junit.Assert.*;

import db2j.TestDb;
import db2j.cp.g;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The statement calls of a connection to a database: the query history and the plain calls.
 */
public class ConnectionSqlTest {
    @Test
    public void historyEntryHoldsQueryRowsAndStatus() throws Exception {
        TestDb.create("i4_hist", "CREATE TABLE T (ID INT)", "INSERT INTO T VALUES (1), (2), (3)");
        EngineDomainConnection conn = TestDb.open("i4_hist");
        QueryHistoryEntry entry = conn.getQueryHistory("SELECT ID FROM T WHERE ID > 1");
        assertEquals("SELECT ID FROM T WHERE ID > 1", entry.getQuery());
        // Of the inserted IDs 1, 2 and 3, only 2 and 3 pass ID > 1, so the entry's container holds
        // 2 rows.
        assertEquals(2, entry.getContainer().getRowCount());
        // The status must equal the connection's own getLocalizedTimeString result for the
        // argument 2.
        assertEquals(conn.getLocalizedTimeString(2), entry.getStatus());
        conn.close();
    }

    @Test
    public void statementCallsOfTheConnection() throws Exception {
        TestDb.create("i4_calls", "CREATE TABLE T (ID INT, NAME VARCHAR(10))");
        EngineDomainConnection conn = TestDb.open("i4_calls");
        conn.executeUpdate("INSERT INTO T VALUES (1, 'one'), (2, 'two')");
        // The single ? is filled from the string array; only the row with ID 2 matches.
        k rows = conn.getContainer("SELECT NAME FROM T WHERE ID = ?", new String[] { "2" });
        assertEquals(1, rows.getRowCount());
        // The column is read back as "name" in lower case although it was declared as NAME.
        assertEquals("two", rows.getRow(0).getObject("name"));
        // A DELETE yields no container, and getEffectedRowCount then reports the one deleted row.
        assertNull(conn.getContainer("DELETE FROM T WHERE ID = ?", new String[] { "2" }));
        assertEquals(1, conn.getEffectedRowCount());
        assertEquals(new Integer(1), conn.executeForObject("SELECT COUNT(*) FROM T"));
        // NOPE is not a column of T: executeForObject answers null, while the _noCatch form throws
        // the SQLException with state 42X04.
        assertNull(conn.executeForObject("SELECT NOPE FROM T"));
        try {
            conn.executeForObject_noCatch("SELECT NOPE FROM T");
            fail("rejected statement must throw");
        } catch (java.sql.SQLException ex) {
            assertEquals("42X04", ex.getSQLState());
        }
        // With auto-commit off, row 3 is rolled back and row 4 is committed, so the second
        // rollback changes nothing and the table ends with IDs 1 and 4.
        conn.setAutoCommit(false);
        conn.executeUpdate("INSERT INTO T VALUES (3, 'three')");
        conn.rollback();
        conn.executeUpdate("INSERT INTO T VALUES (4, 'four')");
        conn.commit();
        conn.rollback();
        conn.setAutoCommit(true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ResultSet rs = conn.getConnection().createStatement().executeQuery("SELECT ID, NAME FROM T ORDER BY ID");
        conn.println(rs, new PrintStream(out, true));
        rs.close();
        // The expected text is the header line of column names, each followed by two tabs, then a
        // blank line, then one line per row. Line separators are turned into \n so the check holds
        // on every platform.
        assertEquals("ID\t\tNAME\t\t\n\n" + "1\t\tone\t\t\n4\t\tfour\t\t\n", out.toString().replace(System.lineSeparator(), "\n"));
        conn.close();
    }

    /** A connection source that names no driver class connects through its URL. */
    @Test
    public void sourceWithoutDriverClassConnects() throws Exception {
        TestDb.create("i24_nodriver", "CREATE TABLE T (ID INT)");
        // The source gets the URL prefix and null for the driver class, so the connection has only
        // the URL to go by.
        db2j.s.Database db = new db2j.s.Database("i24_nodriver", new g(g.URL_PREFIX_CL, null), g.URL_PREFIX_CL + "i24_nodriver");
        EngineDomainConnection conn = new EngineDomainConnection();
        db.setDomainConnection(conn);
        conn.setSelectedDatabase(db);
        assertEquals("T", ((db2j.s.Descriptor) db.getTables().elementAt(0)).getName());
        conn.close();
    }
}
