package db2j.ad;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import com.ibm.db2j.tools.i18n.AppUI;
import com.ibm.db2j.util.JDBCDisplayUtil;

/**
 * Reads the rest of a query's rows in the background, after the first ones that the container
 * already holds. Rows go into the container and, a chunk at a time, to the grid through the bean
 * FetchDataInGridBean. The thread can be paused, resumed and stopped; at the end it closes the
 * result set and the statement and tells the bean.
 */
public class DataFetchThread extends Thread {
    /** All rows were read (or reading failed). */
    public static final int FINISHED = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    /** A stop was requested; the status stays so once the thread has ended. */
    public static final int REQUEST_FOR_STOP = 3;
    /**
     * Not a status of the thread: the status JdbcDomainConnection reports to the data panel when
     * the statement gave an update count instead of rows.
     */
    public static final int UPDATE_COUNT = 4;
    static final int CHUNK = 100;

    ResultSet rs;
    PreparedStatement statement;
    FetchDataInGridBean bean;
    int status = RUNNING;

    /**
     * The thread reads only through rs and closes it and the statement; the connection and
     * the frame are those of the query (the bean shows messages over the frame).
     */
    public DataFetchThread(Connection con, ResultSet rs, PreparedStatement statement, Frame frame, FetchDataInGridBean bean) {
        super("Data fetch");
        this.rs = rs;
        this.statement = statement;
        this.bean = bean;
    }

    public synchronized int checkDataThreadStatus() {
        return status;
    }

    public synchronized void pauseDataThread() {
        if (status == RUNNING) {
            status = PAUSED;
        }
    }

    public synchronized void resumeDataThread() throws Exception {
        if (status == PAUSED) {
            status = RUNNING;
            notifyAll();
        }
    }

    /**
     * Asks the thread to stop after the row it is reading; a paused thread stops at once.
     */
    public synchronized void stopDataThread() {
        if (status == RUNNING || status == PAUSED) {
            status = REQUEST_FOR_STOP;
            notifyAll();
        }
    }

    /**
     * Waits while paused. False once a stop was requested (or the wait was interrupted).
     */
    synchronized boolean waitWhilePaused() {
        try {
            while (status == PAUSED) {
                wait();
            }
        } catch (InterruptedException ex) {
            status = REQUEST_FOR_STOP;
        }
        return status == RUNNING;
    }

    public void run() {
        k container = bean.container;
        long fetchTime = 0L;
        // The rows read before the thread started go to the grid first.
        bean.addRows((Vector) container.getRowVector().clone());
        try {
            boolean more = true;
            while (more && waitWhilePaused()) {
                long start = System.currentTimeMillis();
                Vector chunk = new Vector(CHUNK);
                while (chunk.size() < CHUNK && checkDataThreadStatus() == RUNNING && (more = rs.next())) {
                    a row = container.readRow(rs);
                    container.addRow(row);
                    chunk.addElement(row);
                }
                fetchTime += System.currentTimeMillis() - start;
                bean.addRows(chunk);
            }
        } catch (Exception ex) {
            JDBCDisplayUtil.ShowException(AppUI.out, ex);
            bean.fetchFailed(ex);
        } finally {
            try {
                rs.close();
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
            try {
                statement.close();
            } catch (Exception ex) {
                JDBCDisplayUtil.ShowException(AppUI.out, ex);
            }
            synchronized (this) {
                if (status != REQUEST_FOR_STOP) {
                    status = FINISHED;
                }
            }
            bean.fetchEnded(checkDataThreadStatus(), fetchTime);
        }
    }
}
