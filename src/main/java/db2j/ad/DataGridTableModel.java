package db2j.ad;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The data grid's table model. Rows read from the database are put in from row 0 on, over the
 * blank rows the model was made with; once rows arrive, the rows left blank are dropped.
 * Values are shown as db2j.cp.Handler says: localized (the column's class is that of its values,
 * so the table's locale renderers format numbers and dates) or plain (the value's toString()).
 */
public class DataGridTableModel extends DefaultTableModel {
    int fetched = 0;
    Class[] columnClasses;

    public DataGridTableModel(int rows, int columns) {
        super(rows, columns);
        columnClasses = new Class[columns];
    }

    /**
     * Adds rows (each an a) after those already fetched.
     */
    public void addRows(Vector rows) {
        int first = fetched;
        int replaced = 0;
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = ((a) rows.elementAt(i)).getRowObjects();
            for (int c = 0; c < columnClasses.length; c++) {
                if (columnClasses[c] == null && values[c] != null && !(values[c] instanceof byte[])) {
                    columnClasses[c] = values[c].getClass();
                }
            }
            if (fetched < dataVector.size()) {
                dataVector.setElementAt(convertToVector(values), fetched);
                replaced++;
            } else {
                dataVector.addElement(convertToVector(values));
            }
            fetched++;
        }
        if (replaced > 0) {
            fireTableRowsUpdated(first, first + replaced - 1);
        }
        if (fetched > first + replaced) {
            fireTableRowsInserted(first + replaced, fetched - 1);
        }
        if (getRowCount() > fetched) {
            setRowCount(fetched);
        }
    }

    public Object getValueAt(int row, int column) {
        Object value = super.getValueAt(row, column);
        if (value instanceof byte[]) {
            return toHex((byte[]) value);
        }
        if (value == null || db2j.cp.Handler.getShowLocalizedDataRepresentation()) {
            return value;
        }
        return value.toString();
    }

    public Class getColumnClass(int column) {
        if (db2j.cp.Handler.getShowLocalizedDataRepresentation() && columnClasses[column] != null) {
            return columnClasses[column];
        }
        return Object.class;
    }

    /**
     * The grid shows query results; its cells are not edited.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    static String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            hex.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return hex.toString();
    }
}
