/*
 * Drives a DataPanel bound to a test database the way a user would. Each test puts SQL into the
 * panel's text area and clicks its Execute button on the event dispatch thread, then polls until
 * Execute is enabled again. It then reads the grid model, table, row header and status bar, all
 * found by a depth-first component search. One connection, opened once for the class over a table
 * of 1536 rows, serves most tests. The pause test opens its own connection so that pausing,
 * resuming and stopping its fetch touches no other panel, and it captures AppUI.out with
 * SysVisual.showSQL set, restoring both afterwards.
 */
package db2j.ad;

import static org.junit.Assert.*;

import com.borland.jbcl.control.StatusBar;
import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.ui.panel.DataPanel;

import db2j.TestDb;
import db2j.c.DataGrid;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Execute in the data panel: rows into the grid, update counts, rejected statements, and the
 * pause, resume and stop of the fetch thread.
 */
public class DataFetchTest {
	/**
	 * Opened in makeDatabase and closed in closeDatabase; every test except the pause test builds
	 * its panel on it.
	 */
	static EngineDomainConnection conn;

	@BeforeClass
	public static void makeDatabase() throws Exception {
		// Three rows, then nine INSERT ... SELECT statements, each doubling the table: 3, 6, 12,
		// ... 1536. Each offset equals the row count before that insert (3, 6, 12, ... 768), so
		// IDs stay unique and run from 1 to 1536.
		TestDb.create("i4_panel", "CREATE TABLE T (ID INT, NAME VARCHAR(20))",
			"INSERT INTO T VALUES (1, 'a'), (2, 'b'), (3, 'c')",
			"INSERT INTO T SELECT ID + 3, NAME FROM T", "INSERT INTO T SELECT ID + 6, NAME FROM T",
			"INSERT INTO T SELECT ID + 12, NAME FROM T", "INSERT INTO T SELECT ID + 24, NAME FROM T",
			"INSERT INTO T SELECT ID + 48, NAME FROM T", "INSERT INTO T SELECT ID + 96, NAME FROM T",
			"INSERT INTO T SELECT ID + 192, NAME FROM T", "INSERT INTO T SELECT ID + 384, NAME FROM T",
			"INSERT INTO T SELECT ID + 768, NAME FROM T");
		conn = TestDb.open("i4_panel");
	}

	@AfterClass
	public static void closeDatabase() {
		conn.close();
	}

	static DataPanel panel(EngineDomainConnection db) {
		DataPanel panel = new DataPanel();
		panel.setDatabase(db.selectedDatabase);
		return panel;
	}

	/** The panel's first component of the type (a button: with the text). */
	static Component find(Container c, Class type, String text) {
		// Depth first: a child is tested before its own children are searched, so the first match
		// in component order wins. A non-null text is only valid when type is JButton, because the
		// child is cast to JButton to read its text.
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (type.isInstance(child) && (text == null || text.equals(((JButton)child).getText())))
				return child;
			if (child instanceof Container && (child = find((Container)child, type, text)) != null)
				return child;
		}
		return null;
	}

	static JButton execute(DataPanel panel) {
		return (JButton)find(panel, JButton.class, AppUI.getTextMessage("CV_Execute"));
	}

	static String status(DataPanel panel) {
		return ((StatusBar)find(panel, StatusBar.class, null)).getText();
	}

	static DataGridTableModel grid(DataPanel panel) {
		return ((DataGrid)find(panel, DataGrid.class, null)).getModel();
	}

	/** Runs the SQL as the Execute button does. */
	static DataPanel start(final DataPanel panel, final String sql) throws Exception {
		// The text and the click both happen on the event dispatch thread; invokeAndWait returns
		// once the click has been handled, and ready is what waits for the statement to end.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextArea)find(panel, JTextArea.class, null)).setText(sql);
				execute(panel).doClick();
			}
		});
		return panel;
	}

	/** Waits until the panel is ready for the next statement. */
	static DataPanel ready(DataPanel panel) throws Exception {
		// Up to 400 polls of 50 ms, about 20 seconds, for Execute to become enabled again. The
		// flush then lets UI updates already queued land before the assertion and the caller's
		// checks.
		for (int i = 0; i < 400 && !execute(panel).isEnabled(); i++)
			Thread.sleep(50);
		flush();
		assertTrue(execute(panel).isEnabled());
		return panel;
	}

	static void flush() throws Exception {
		// An empty task run through invokeAndWait returns only after every event queued before it
		// has been processed.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
	}

	static DataPanel run(String sql) throws Exception {
		return ready(start(panel(conn), sql));
	}

	@Test
	public void executeFetchesMoreRowsThanTheFirstContainerIntoTheGrid() throws Exception {
		DataPanel panel = run("SELECT ID, NAME FROM T ORDER BY ID");
		DataGrid grid = (DataGrid)find(panel, DataGrid.class, null);
		// All 1536 rows from makeDatabase reach both the model and the table.
		assertEquals(1536, grid.getModel().getRowCount());
		assertEquals(1536, grid.getTable().getRowCount());
		// With ORDER BY ID, the last row, index 1535, holds ID 1536.
		assertEquals("1536", grid.getModel().getValueAt(1535, 0).toString());
		assertEquals("NAME", grid.getTable().getColumnModel().getColumn(1).getHeaderValue());
		// The row header is a JList in the scroll pane around the table, numbering rows from "1"
		// to "1536".
		JList rowHeader = (JList)((JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, grid.getTable())).getRowHeader().getView();
		assertEquals(1536, rowHeader.getModel().getSize());
		assertEquals("1536", rowHeader.getModel().getElementAt(1535));
		// The message is formatted with "x" and "y" for its later arguments, and only its first 10
		// characters are compared with the status.
		assertTrue(status(panel), status(panel).startsWith(AppUI.getTextMessage("CV_BatcTimeStri", AppUI.getNumberAsString(1536), "x", "y").substring(0, 10)));
	}

	@Test
	public void updateShowsItsCount() throws Exception {
		// IDs 1 to 5 match, so both the status prefix (the localized 5 followed by a space) and
		// the connection's count show 5.
		DataPanel panel = run("UPDATE T SET NAME = 'z' WHERE ID <= 5");
		assertTrue(status(panel), status(panel).startsWith(AppUI.getNumberAsString(5) + " "));
		assertEquals(5, conn.getEffectedRowCount());
	}

	@Test
	public void rejectedStatementShowsItsErrorAndThePanelStaysReady() throws Exception {
		// The timer from TestDb.dialogCloser runs only around the rejected statement; finally
		// stops it even when ready fails.
		Timer closer = TestDb.dialogCloser();
		DataPanel panel = panel(conn);
		try {
			ready(start(panel, "SELEC ID FROM T"));
		} finally {
			closer.stop();
		}
		// The status names the misspelled statement.
		assertTrue(status(panel), status(panel).indexOf("SELEC") >= 0);
		// The same panel then runs a valid query, which shows it recovered. COUNT(*) yields one
		// row holding 1536, so the status starts with the count 1.
		ready(start(panel, "SELECT COUNT(*) FROM T"));
		assertEquals("1536", grid(panel).getValueAt(0, 0).toString());
		assertTrue(status(panel), status(panel).startsWith(AppUI.getNumberAsString(1) + " "));
	}

	@Test
	public void pauseResumeAndStopOfAFetch() throws Exception {
		// AppUI.out is swapped for a buffer and showSQL is set, so the statements the connection
		// echoes can be checked; both are restored in finally.
		PrintStream oldOut = AppUI.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		AppUI.out = new PrintStream(console, true);
		System.setProperty("SysVisual.showSQL", "true");
		try {
			// A separate connection, so the fetch thread paused and stopped here belongs to no
			// other test.
			final EngineDomainConnection db = TestDb.open("i4_panel");
			// Far more rows than a test waits for: only stopping ends the fetch.
			String sql = "SELECT A.ID, B.ID FROM T A, T B, T C WHERE A.NAME <> 'x'";
			DataPanel panel = start(panel(db), sql);
			// Gives the fetch time to start delivering rows before it is paused.
			Thread.sleep(300);
			db.pauseDataThread();
			Thread.sleep(200);
			flush();
			// Each read of the row count comes after a flush, so rows queued before the pause are
			// already counted. The count must then stay the same while the fetch is paused.
			int rows = grid(panel).getRowCount();
			Thread.sleep(200);
			flush();
			assertEquals(rows, grid(panel).getRowCount());
			db.resumeTheDataThread();
			Thread.sleep(200);
			flush();
			// After the resume, rows arrive again.
			assertTrue(grid(panel).getRowCount() > rows);
			// As a command does: stop the fetch, then run its own statement on the connection.
			SwingUtilities.invokeAndWait(new Runnable() {
				// Stopping the fetch and running the next statement happen in one task on the
				// event dispatch thread, so no other panel event runs between them. The "7" is
				// bound to the single parameter, which the echo shows as "?1 = '7'".
				public void run() {
					db.stopDataThread();
					try { db.getContainer("VALUES CAST(? AS INT)", new String[] { "7" }); } catch (Exception ex) { throw new RuntimeException(ex); }
				}
			});
			// After the stop, Execute is enabled again and the status reports the rows fetched up
			// to the stop.
			ready(panel);
			rows = grid(panel).getRowCount();
			assertTrue(status(panel), status(panel).startsWith(AppUI.getNumberAsString(rows) + " "));
			// The buffer should hold the echoed query, the stop notice and the bound parameter of
			// the follow-up statement.
			String out = console.toString();
			assertTrue(out, out.indexOf(sql) >= 0);
			assertTrue(out, out.indexOf("Query execution stopped") >= 0);
			assertTrue(out, out.indexOf("?1 = '7'") >= 0);
			db.close();
		} finally {
			AppUI.out = oldOut;
			System.clearProperty("SysVisual.showSQL");
		}
	}
}
