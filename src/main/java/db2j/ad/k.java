package db2j.ad;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A container of rows read from a result set, with the column labels. The result set is never
 * closed here: callers close it.
 */
public class k {
    Vector rows = new Vector();
    String[] labels;
    long resultSetTime = 0L;

    /**
     * Reads every row. A null result set gives an empty container without columns.
     */
    public k(ResultSet rs) throws Exception {
        this(rs, Integer.MAX_VALUE);
    }

    /**
     * Reads at most max rows and leaves the result set positioned after the last one read, so the
     * rest can be fetched later (see DataFetchThread).
     */
    public k(ResultSet rs, int max) throws Exception {
        if (rs == null) {
            labels = new String[0];
            return;
        }
        long start = System.currentTimeMillis();
        ResultSetMetaData md = rs.getMetaData();
        labels = new String[md.getColumnCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = md.getColumnLabel(i + 1);
        }
        while (rows.size() < max && rs.next()) {
            rows.addElement(readRow(rs));
        }
        resultSetTime = System.currentTimeMillis() - start;
    }

    /**
     * A one-column container holding the given values under the given label.
     */
    public k(String[] values, String label) throws Exception {
        labels = new String[] { label };
        for (int i = 0; i < values.length; i++) {
            rows.addElement(new a(new Object[] { values[i] }, labels));
        }
    }

    /**
     * Makes a row of the result set's current row. Large objects are read into a String or a
     * byte[] at once, since they can no longer be read once the result set is closed.
     */
    a readRow(ResultSet rs) throws SQLException {
        Object[] values = new Object[labels.length];
        for (int i = 0; i < values.length; i++) {
            Object value = rs.getObject(i + 1);
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                value = clob.getSubString(1L, (int) clob.length());
            } else if (value instanceof Blob) {
                Blob blob = (Blob) value;
                value = blob.getBytes(1L, (int) blob.length());
            }
            values[i] = value;
        }
        return new a(values, labels);
    }

    public void addRow(a row) {
        rows.addElement(row);
    }

    public Enumeration getRows() {
        return rows.elements();
    }

    public Vector getRowVector() {
        return rows;
    }

    /**
     * The row at the given 0-based index, or null when there is none.
     */
    public a getRow(int index) {
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        return (a) rows.elementAt(index);
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return labels.length;
    }

    /**
     * The column labels, used as the grid's column headers.
     */
    public Object[] getColumnViews() {
        return labels;
    }

    /**
     * Milliseconds spent reading the rows.
     */
    public long getResultSetTime() {
        return resultSetTime;
    }
}
