package db2j;

import db2j.ad.EngineDomainConnection;
import db2j.cp.g;
import db2j.s.Database;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JDialog;
import javax.swing.Timer;

/**
 * Test helper: every test database lives under target/testdbs, the engine's system home, emptied
 * when the first test starts.
 */
public class TestDb {
    public static final String HOME = new File("target/testdbs").getAbsolutePath();

    static {
        delete(new File(HOME));
        new File(HOME).mkdirs();
        System.setProperty("db2j.system.home", HOME);
        System.setProperty("SysVisual.systemExit", "false");
        try {
            Class.forName(g.DRIVER_CL);
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    /** Creates a new database (the name must be new to this run) and runs the statements in it. */
    public static void create(String name, String... sql) throws Exception {
        Connection con = DriverManager.getConnection(g.URL_PREFIX_CL + name + ";create=true");
        Statement stmt = con.createStatement();
        for (int i = 0; i < sql.length; i++) {
            stmt.execute(sql[i]);
        }
        stmt.close();
        con.close();
    }

    /** Opens the database the way the main panel does: a Database with an EngineDomainConnection connected to it. */
    public static EngineDomainConnection open(String name) throws Exception {
        Database db = new Database(name, new g(), g.URL_PREFIX_CL + name);
        EngineDomainConnection conn = new EngineDomainConnection();
        db.setDomainConnection(conn);
        conn.setSelectedDatabase(db);
        return conn;
    }

    /** Starts a timer that closes every dialog shown, such as a modal error message; stop it after use. */
    public static Timer dialogCloser() {
        Timer closer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++)
                    if (windows[i] instanceof JDialog && windows[i].isShowing())
                        windows[i].dispose();
            }
        });
        closer.start();
        return closer;
    }
}
