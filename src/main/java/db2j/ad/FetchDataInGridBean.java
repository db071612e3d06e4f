package db2j.ad;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.borland.jbcl.control.StatusBar;
import com.ibm.db2j.tools.i18n.AppUI;

/**
 * The Swing side of a grid fetch: the fetch thread DataFetchThread hands it the rows it reads and
 * tells it when it ends, and it passes both on to the grid's model, the status bar and the
 * connection on the Swing thread.
 */
public class FetchDataInGridBean {
    JdbcDomainConnection conn;
    k container;
    DataGridTableModel model;
    StatusBar statusBar;
    Frame frame;

    public FetchDataInGridBean(JdbcDomainConnection conn, k container, DataGridTableModel model, StatusBar statusBar, Frame frame) {
        this.conn = conn;
        this.container = container;
        this.model = model;
        this.statusBar = statusBar;
        this.frame = frame;
    }

    /**
     * Shows the rows (each an a) in the grid, after those already shown.
     */
    void addRows(final Vector rows) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                model.addRows(rows);
            }
        });
    }

    /**
     * Tells the user that reading rows failed; the rows read so far stay in the grid.
     */
    void fetchFailed(final Exception ex) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(frame, ex.getMessage(), AppUI.getTextMessage("CV_Message"), JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Called by the fetch thread as it ends. The connection's row count and result set time are
     * set at once, so a statement that stopped the fetch to run sets its own afterwards; then the
     * status bar shows the query status and the connection hears that the fetch stopped.
     *
     * @param status the fetch thread's final status (DataFetchThread.FINISHED or
     *              DataFetchThread.REQUEST_FOR_STOP)
     * @param fetchTime the milliseconds the thread spent reading rows
     */
    void fetchEnded(final int status, long fetchTime) {
        conn.rowCount = container.getRowCount();
        conn.resultSetTime = container.getResultSetTime() + fetchTime;
        final String queryStatus = conn.getQueryStatus();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (statusBar != null) {
                    statusBar.setText(queryStatus);
                }
                conn.dataFetchThreadStopped(status, container);
            }
        });
    }
}
