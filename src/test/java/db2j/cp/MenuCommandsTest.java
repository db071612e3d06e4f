/*
 * Drives the main window f through its menu items on the Swing event thread and checks the
 * database tree, the settings, the grid and the console output that result. Each test gets a new
 * frame from openFrame. closeAll disposes every window that appeared since, resets f's static
 * window count to 1, and restores system properties and System.err. Modal dialogs are answered by
 * answer, which must be called before the click that opens them: click waits in invokeAndWait
 * until the modal dialog has closed. The other helpers find components by type and text, pick tree
 * children by name and render grid cells, so results are checked as a user would see them.
 */
package db2j.cp;

import static org.junit.Assert.*;

import com.ibm.db2j.tools.i18n.AppUI;

import db2j.TestDb;
import db2j.s.Descriptor;
import db2j.s.Database;
import db2j.s.Trigger;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each command of the main window's menus, used through the frame f and its panel VisualDatabasePanel. */
public class MenuCommandsTest {
    f frame;
    /**
     * The windows that existed before the test; only windows outside this set are disposed
     * afterwards.
     */
    Set before;
    /**
     * A copy of the system properties, restored after each test; the start-name test sets
     * SysVisual.startNames.
     */
    Properties props;
    PrintStream err;
    /**
     * The timer of the last answer call, stopped in closeAll so that it cannot answer dialogs of
     * the next test.
     */
    Timer timer;

    @BeforeClass
    public static void databases() throws Exception {
        // The one row gives the view-menu test a date and a number to format.
        TestDb.create("i3_menu", "CREATE TABLE T (ID INT, D DATE, N INT)",
                "INSERT INTO T VALUES (1, DATE('2001-02-03'), 1234567)");
        TestDb.create("i3_pubdb", "CREATE TABLE PUBT (ID INT)");
    }

    @Before
    public void openFrame() throws Exception {
        // The snapshot is taken before the frame exists, so the frame counts as a new window and
        // is disposed in closeAll.
        before = new HashSet(Arrays.asList(Window.getWindows()));
        props = (Properties) System.getProperties().clone();
        err = System.err;
        // The frame is built and shown on the event thread, as Swing requires.
        edt(() -> {
            frame = new f(new g());
            frame.setVisible(true);
        });
    }

    @After
    public void closeAll() throws Exception {
        // Stopped first, before any window is disposed, in case a test left replies unused.
        if (timer != null)
            timer.stop();
        edt(() -> {
            for (Window w : Window.getWindows())
                if (!before.contains(w))
                    w.dispose();
        });
        // Puts f's static window count back to 1. The new-window test expects 2 after opening a
        // second window and 1 after closing it.
        f.openWindows = 1;
        System.setProperties(props);
        System.setErr(err);
    }

    static void edt(Runnable r) throws Exception {
        // Blocks until r has run on the event thread. An exception thrown there comes back wrapped
        // in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** Runs a command on the Swing thread, as a click on the item does. */
    static void click(AbstractButton item) throws Exception {
        edt(item::doClick);
    }

    static Component find(Component c, Class type) {
        return find(c, type, null);
    }

    /** The first component of the type (and with the text, if one is given) in c. */
    static Component find(Component c, Class type, String text) {
        // The text is compared through an AbstractButton cast, so a text given with a type that is
        // not a button would throw ClassCastException. With null text, the first instance of the
        // type matches.
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return c;
        Component found = null;
        if (c instanceof Container)
            for (Component kid : ((Container) c).getComponents())
                found = found != null ? found : find(kid, type, text);
        return found;
    }

    /**
     * Answers the next modal dialogs as a user would, one reply each: picks the directory (a File) in
     * a file chooser, or types the text into an input box, then presses the first button. Returns
     * each dialog's title and first label.
     */
    StringBuffer answer(Object... replies) {
        StringBuffer seen = new StringBuffer();
        Set done = new HashSet();
        // The Swing timer fires every 100 ms on the event thread, so it keeps running while a
        // modal dialog's own event loop blocks the click.
        timer = new Timer(100, ev -> {
            for (Window w : Window.getWindows()) {
                // Skips non-dialogs, hidden dialogs and dialogs already answered, so each dialog
                // is handled once.
                if (!(w instanceof JDialog) || !w.isShowing() || done.contains(w))
                    continue;
                // The reply is chosen by how many dialogs are done. For answer(noDb, null), the
                // file chooser gets noDb, and the message dialog that follows gets null.
                Object reply = replies[done.size()];
                done.add(w);
                // Stops once every reply has been handed out, so a later dialog cannot index past
                // the array.
                if (done.size() == replies.length)
                    timer.stop();
                JFileChooser chooser = (JFileChooser) find(w, JFileChooser.class);
                if (chooser != null) {
                    chooser.setSelectedFile((File) reply);
                    chooser.approveSelection();
                    // Returns after one dialog, so each tick answers at most one.
                    return;
                }
                // Only dialogs other than file choosers add text. Each adds its title and its
                // first label's text, with no separator between entries.
                seen.append(((JDialog) w).getTitle() + "|" + ((JLabel) find(w, JLabel.class)).getText());
                JTextField field = (JTextField) find(w, JTextField.class);
                // Text is typed only where the dialog has a field. A dialog without one takes its
                // reply as unused, as the null for a message box is.
                if (field != null)
                    field.setText((String) reply);
                ((JButton) find(w, JButton.class)).doClick();
                return;
            }
        });
        timer.start();
        // Returned while still empty: it fills as dialogs are answered, so it is read after the
        // click returns.
        return seen;
    }

    VisualDatabasePanel panel() {
        return frame.visualDatabasePanel1;
    }

    Database db(int n) {
        // The root's children are the open databases, in the order they were opened.
        return (Database) panel().root.getChildAt(n);
    }

    int count() {
        return panel().root.getChildCount();
    }

    JMenuItem fileItem(String text) {
        // getItem gives null for a separator, hence the null check. The recent-database entries
        // are found by their text.
        for (int i = 0; i < frame.menuFile.getItemCount(); i++) {
            JMenuItem item = frame.menuFile.getItem(i);
            if (item != null && text.equals(item.getText()))
                return item;
        }
        return null;
    }

    static Descriptor child(Descriptor node, String name) {
        // Matches on toString, which is the name the tree shows.
        for (int i = 0; i < node.getChildCount(); i++)
            if (name.equals(node.getChildAt(i).toString()))
                return (Descriptor) node.getChildAt(i);
        return null;
    }

    @Test
    public void newDatabaseOpenByNameCloseAndRecent() throws Exception {
        // An empty name creates nothing, and Close stays disabled with nothing open.
        answer("");
        click(frame.menuNewDatabase);
        assertEquals(0, count());
        assertFalse(frame.menuClose.isEnabled());

        answer("i3_new");
        click(frame.menuNewDatabase);
        assertEquals("i3_new", db(0).getName());
        assertTrue(new File(TestDb.HOME, "i3_new").isDirectory());
        // The new database becomes the first entry of the saved recent list.
        assertEquals("i3_new", Handler.restoreState().firstElement());

        // Open URL accepts a full jdbc:db2j: URL and also a plain database name.
        answer("jdbc:db2j:i3_menu");
        click(frame.menuOpenURL);
        answer("i3_pubdb");
        click(frame.menuOpenURL);
        assertEquals(3, count());
        assertEquals("i3_menu", db(1).getName());
        assertNotNull(child(db(1).getTablesGroup(), "T"));
        assertEquals("i3_pubdb", db(2).getName());

        // Close removes the selected database; with nothing selected the item is disabled.
        assertTrue(frame.menuClose.isEnabled());
        // Removes the selected database, which the next asserts show was i3_pubdb. After that,
        // nothing is selected and Close is disabled.
        click(frame.menuClose);
        assertEquals(2, count());
        assertFalse(frame.menuClose.isEnabled());

        // The recent list is read back from the settings file: its entry reopens the database.
        assertTrue(Handler.restoreState().contains("i3_pubdb"));
        // The recent entry reopens i3_pubdb, appended as the third database.
        click(fileItem("i3_pubdb"));
        assertEquals(3, count());
        assertEquals("i3_pubdb", db(2).getName());
    }

    @Test
    public void openDirectory() throws Exception {
        File noDb = new File(TestDb.HOME, "i3_nodb");
        noDb.mkdirs();
        // A directory that holds no database brings up a message naming its path, answered with
        // null. Nothing is opened.
        StringBuffer seen = answer(noDb, null);
        click(frame.menuOpen);
        assertEquals(0, count());
        assertTrue(seen.toString(), seen.indexOf(noDb.getPath()) != -1);
        File dir = new File(TestDb.HOME, "i3_menu");
        answer(dir);
        click(frame.menuOpen);
        assertEquals(1, count());
        // The connection URL is g.URL_PREFIX_CL followed by the directory's absolute path.
        assertEquals(g.URL_PREFIX_CL + dir.getAbsolutePath(), db(0).connectionURL);
        assertNotNull(child(db(0).getTablesGroup(), "T"));
    }

    f otherWindow() {
        // The second window is the showing f that is not this test's frame.
        for (Frame w : Frame.getFrames())
            if (w instanceof f && w != frame && w.isShowing())
                return (f) w;
        return null;
    }

    @Test
    public void newWindowThenCloseBothAndExit() throws Exception {
        // Opens directly by name, with no dialog to answer.
        frame.openDatabase("i3_menu");
        click(frame.menuNewWindow);
        f second = otherWindow();
        assertEquals(2, f.openWindows);
        // The new window shows the same databases as the first.
        assertEquals("i3_menu", second.visualDatabasePanel1.getDatabaseNames()[0]);
        assertEquals("i3_menu", ((Descriptor) second.visualDatabasePanel1.root.getChildAt(0)).getName());

        // Closing one window leaves the other running.
        edt(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
        assertFalse(second.isDisplayable());
        assertTrue(frame.isShowing());
        assertEquals(1, f.openWindows);

        // Exit of the last window shuts the engine down; with systemExit=false the JVM stays.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = AppUI.out;
        // The console stream is captured across the exit click and restored in finally.
        AppUI.out = new PrintStream(console, true);
        try {
            click(frame.menuExit);
        } finally {
            AppUI.out = out;
        }
        assertFalse(frame.isDisplayable());
        assertTrue(console.toString(), console.toString().indexOf(AppUI.getTextMessage("CV_ExitPleaWait")) != -1);
        assertTrue(console.toString().indexOf(AppUI.getTextMessage("CV_ShutDownCompThanYou")) != -1);
        // After exit the database connection is closed, although the JVM keeps running.
        assertTrue(panel().getConnection(db(0)).getConnection().isClosed());
    }

    @Test
    public void editMenuActsOnTheSqlTextWhileItHasTheFocus() throws Exception {
        JTextArea sql = (JTextArea) find(panel().dataPanel, JTextArea.class);
        // Without focus in the SQL text, the Edit items are disabled.
        assertFalse(frame.copyMenu.isEnabled());
        sql.setText("VALUES 1");
        edt(() -> {
            frame.toFront();
            sql.requestFocus();
        });
        // Focus arrives asynchronously, so this polls up to 50 × 100 ms, that is 5 s, for Cut to
        // become enabled.
        for (int i = 0; i < 50 && !frame.cutMenu.isEnabled(); i++)
            Thread.sleep(100);
        assertTrue(sql.isFocusOwner());
        JMenuItem[] items = { frame.cutMenu, frame.copyMenu, frame.pasteMenu, frame.deleteMenu, frame.selectAllMenu };
        for (int i = 0; i < items.length; i++)
            assertTrue(items[i].isEnabled());
        click(frame.selectAllMenu);
        assertEquals("VALUES 1", sql.getSelectedText());
        click(frame.copyMenu);
        // Copy, then Delete, empties the text; Paste then restores it from the clipboard.
        click(frame.deleteMenu);
        assertEquals("", sql.getText());
        click(frame.pasteMenu);
        assertEquals("VALUES 1", sql.getText());
        // Selects characters 0 to 6, "VALUES", so Cut leaves " 1".
        sql.select(0, 6);
        click(frame.cutMenu);
        assertEquals(" 1", sql.getText());

        // The focus leaves the text: the items are disabled.
        edt(() -> panel().tree.requestFocus());
        // Waits up to 5 s for the items to follow the focus out of the text.
        for (int i = 0; i < 50 && frame.cutMenu.isEnabled(); i++)
            Thread.sleep(100);
        for (int i = 0; i < items.length; i++)
            assertFalse(items[i].isEnabled());
    }

    /** The text the grid shows in row 0 of the column (rendered on the Swing thread). */
    static String cell(JTable table, int column) throws Exception {
        // A one-element array carries the text out of the lambda. prepareRenderer gives the label
        // as the grid would paint it.
        String[] text = new String[1];
        edt(() -> text[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, column), 0, column)).getText());
        return text[0];
    }

    @Test
    public void viewMenu() throws Exception {
        frame.openDatabase("i3_menu");
        Database db = db(0);
        Descriptor statements = child(db, AppUI.getTextMessage("CV_StoredStatements"));
        // System tables are hidden until the item is clicked, and a second click hides them again.
        assertNull(child(db.getTablesGroup(), "SYSTABLES"));
        click(frame.menuSystemTables);
        assertNotNull(child(db.getTablesGroup(), "SYSTABLES"));
        click(frame.menuSystemTables);
        assertNull(child(db.getTablesGroup(), "SYSTABLES"));

        // The stored statements group stays empty until system stored statements are shown.
        assertEquals(0, statements.getChildCount());
        click(frame.menuSystemStoredStatements);
        assertTrue(statements.getChildCount() > 0);
        click(frame.menuSystemStoredStatements);
        assertEquals(0, statements.getChildCount());

        click(frame.menuSchemas);
        // With schemas on, tables sit under APP, then Tables, and the top-level Tables group is
        // gone. A second click removes APP again.
        assertNotNull(child(child(child(db, "APP"), AppUI.getTextMessage("CV_Tables")), "T"));
        assertNull(child(db, AppUI.getTextMessage("CV_Tables")));
        click(frame.menuSchemas);
        assertNull(child(db, "APP"));

        click(frame.menuViewDetails);
        // Details hides the tree pane, and a second click shows it again.
        assertFalse(panel().treeScrollPane.isVisible());
        click(frame.menuViewDetails);
        assertTrue(panel().treeScrollPane.isVisible());

        // Localized: the grid shows the date and the number in the default locale's format.
        ((JTextArea) find(panel().dataPanel, JTextArea.class)).setText("SELECT D, N FROM T");
        JButton execute = (JButton) find(panel().dataPanel, JButton.class, AppUI.getTextMessage("CV_Execute"));
        click(execute);
        JTable grid = (JTable) find(panel().dataPanel, JTable.class);
        // Waits up to 5 s for Execute to be enabled again with the single row loaded, before
        // reading the cells.
        for (int i = 0; i < 50 && !(execute.isEnabled() && grid.getRowCount() == 1); i++)
            Thread.sleep(100);
        // Unlocalized, the date shows as yyyy-mm-dd and the number as plain digits.
        assertEquals("2001-02-03", cell(grid, 0));
        assertEquals("1234567", cell(grid, 1));
        click(frame.menuLocalizedDataRepresentation);
        // Localized, the cells use the default locale's formats; in US English, for example,
        // 1234567 becomes 1,234,567.
        assertEquals(DateFormat.getDateInstance().format(java.sql.Date.valueOf("2001-02-03")), cell(grid, 0));
        assertEquals(NumberFormat.getInstance().format(1234567), cell(grid, 1));
        click(frame.menuLocalizedDataRepresentation);
        // A second click returns the number to plain digits.
        assertEquals("1234567", cell(grid, 1));
    }

    @Test
    public void helpAndAbout() throws Exception {
        click(frame.menuSysVisualDocs);
        try {
            assertTrue(f.helpBroker.isDisplayed());
            // The help window opens at the id "Default", whose page ends in default.html.
            assertEquals("Default", f.helpBroker.getCurrentID().id);
            assertTrue(f.helpBroker.getCurrentURL().toString().endsWith("default.html"));
        } finally {
            // The help window is hidden even if an assert fails.
            f.helpBroker.setDisplayed(false);
        }

        // The About box is modal: the click returns once its button has closed it.
        StringBuffer seen = answer("");
        click(frame.menuAbout);
        // The About title is message CV_Abou0_26 filled with SysVisual, and its first label reads
        // SysVisual.
        assertEquals(AppUI.getTextMessage("CV_Abou0_26", "SysVisual") + "|SysVisual", seen.toString());
    }

    @Test
    public void startNameConnectsThroughTheSavedPublisherValues() throws Exception {
        String url = g.URL_PREFIX_CL + "i3_pubdb";
        // Entries are separated by ^, and each entry gives name|URL|driver. Here there are two:
        // i3puc and i3pub.
        System.setProperty("SysVisual.startNames", "i3puc|" + g.URL_PREFIX_CL + "i3_menu|" + g.DRIVER_CL
                + "^i3pub|" + url + "|" + g.DRIVER_CL);
        // Opening the name i3pub uses its entry: Handler records the name, the URL and the driver,
        // and the database opens at i3_pubdb's URL.
        frame.openDatabase("i3pub");
        assertEquals("i3pub", Handler.getPublisherDB());
        assertEquals(url, Handler.getSourceUrl());
        assertEquals(g.DRIVER_CL, Handler.getSourceDriver());
        assertEquals(1, count());
        assertEquals(url, db(0).connectionURL);
        assertNotNull(child(db(0).getTablesGroup(), "PUBT"));
    }

    @Test
    public void appletHostShowsThePanelWithItsDatabases() throws Exception {
        JFrame page = new JFrame();
        Applet host = new Applet();
        DatabasesApplet[] panel = new DatabasesApplet[1];
        edt(() -> {
            page.getContentPane().add(host);
            // The panel is placed into the host applet, which the assertSame below checks as the
            // host's first component.
            panel[0] = new DatabasesApplet(host, new g(), null);
            Vector names = new Vector();
            names.addElement("i3_menu");
            panel[0].setDatabases(names);
            page.pack();
            page.setVisible(true);
        });
        VisualDatabasePanel shown = panel[0].visualDatabasePanel1;
        assertSame(shown, host.getComponent(0));
        assertTrue(shown.isShowing());
        assertArrayEquals(new String[] { "i3_menu" }, shown.getDatabaseNames());
        assertNotNull(child((Descriptor) shown.root.getChildAt(0), AppUI.getTextMessage("CV_Tables")));
    }

    /** Stored statements and triggers read from the catalog hold no unsaved edit. */
    @Test
    public void catalogStatementsAndTriggersStartSaved() throws Exception {
        TestDb.create("i12_saved", "CREATE TABLE T (ID INT)", "CREATE TABLE L (ID INT)",
                "CREATE TRIGGER TR AFTER INSERT ON T FOR EACH ROW INSERT INTO L VALUES (1)");
        frame.openDatabase("i12_saved");
        Descriptor statements = child(db(0), AppUI.getTextMessage("CV_StoredStatements"));
        click(frame.menuSystemStoredStatements);
        // Selects the first stored statement before the group is hidden again, so the hide happens
        // with a catalog statement selected.
        edt(() -> panel().tree.setSelectionPath(
                new TreePath(new Object[] { panel().root, db(0), statements, statements.getChildAt(0) })));
        click(frame.menuSystemStoredStatements);
        assertEquals(0, statements.getChildCount());
        edt(() -> panel().tree.setSelectionPath(new TreePath(new Object[] { panel().root, db(0) })));
        // No dialog is answered here, yet the database must be closed.
        click(frame.menuClose);
        assertEquals(0, count());

        // The trigger is read fresh from the database.
        Trigger trigger = (Trigger) TestDb.open("i12_saved").getTriggers().firstElement();
        trigger.setEnabled(false);
        Vector saved = new Vector();
        trigger.addSaveStrings(saved);
        // After only a disable, the save strings hold just ALTER TRIGGER ... DISABLE, with the
        // schema and the name quoted.
        assertEquals("[ALTER TRIGGER \"APP\".\"TR\" DISABLE]", saved.toString());
    }
}
