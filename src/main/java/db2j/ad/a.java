package db2j.ad;

/**
 * One row of a result: its values and the labels of its columns.
 */
public class a {
    Object[] values;
    String[] labels;

    public a(Object[] values, String[] labels) {
        this.values = values;
        this.labels = labels;
    }

    /**
     * Columns are numbered from 1, as in JDBC.
     */
    public Object getObject(int column) {
        return values[column - 1];
    }

    /**
     * Looks the column up by its label, ignoring case. Null if no column has that label.
     */
    public Object getObject(String label) {
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equalsIgnoreCase(label)) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * The values; index 0 is the first column.
     */
    public Object[] getRowObjects() {
        return values;
    }
}
