// Stand-in for the database engine's JDBC display utility (its own tools library, which cannot
// be had). Written from how this program calls it.
package com.ibm.db2j.util;

import java.io.PrintStream;
import java.sql.SQLException;
import java.util.Vector;

public class JDBCDisplayUtil {
    /**
     * Prints the exception, then each exception chained to it (next SQL exceptions and causes),
     * each once: "ERROR state: message" for SQL exceptions, "ERROR: message" for others. A cause
     * that only repeats a message already printed is not printed again.
     */
    public static void ShowException(PrintStream out, Throwable e) {
        Vector shown = new Vector();
        Vector messages = new Vector();
        Vector pending = new Vector();
        pending.addElement(e);
        while (!pending.isEmpty()) {
            Throwable t = (Throwable) pending.remove(0);
            if (t == null || shown.contains(t)) {
                continue;
            }
            shown.addElement(t);
            String message = t.getMessage() != null ? t.getMessage() : t.toString();
            if (t instanceof SQLException) {
                out.println("ERROR " + ((SQLException) t).getSQLState() + ": " + message);
                pending.addElement(((SQLException) t).getNextException());
            } else if (!messages.contains(message)) {
                out.println("ERROR: " + message);
            }
            messages.addElement(message);
            pending.addElement(t.getCause());
        }
    }
}
