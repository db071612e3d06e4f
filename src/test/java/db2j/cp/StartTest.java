/*
 * Starts the program through DatabasesApplet's String-array constructor with database i2_start,
 * then checks the frame it shows: the title SysVisual, four non-empty menus and a tree whose root
 * holds that one database.
 */
package db2j.cp;

import static org.junit.Assert.*;

import db2j.TestDb;
import db2j.s.Descriptor;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartTest {
    @Test
    public void frameOpensWithMenusAndTheDatabaseInItsTree() throws Exception {
        TestDb.create("i2_start", "CREATE TABLE T (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        final DatabasesApplet[] app = new DatabasesApplet[1];
        // The applet is built on the event thread. Its frame is read afterwards and disposed in
        // finally, so it does not outlive the test.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                app[0] = new DatabasesApplet(new String[] { "i2_start" });
            }
        });
        f frame = app[0].frame;
        try {
            assertTrue(frame.isShowing());
            assertEquals("SysVisual", frame.getTitle());
            assertEquals(4, frame.menuBar1.getMenuCount());
            for (int i = 0; i < 4; i++) {
                assertTrue(frame.menuBar1.getMenu(i).getItemCount() > 0);
            }
            Descriptor root = frame.visualDatabasePanel1.root;
            assertEquals(1, root.getChildCount());
            assertEquals("i2_start", root.getChildAt(0).toString());
            assertEquals("i2_start", frame.visualDatabasePanel1.getDatabaseNames()[0]);
        } finally {
            frame.dispose();
        }
    }
}
