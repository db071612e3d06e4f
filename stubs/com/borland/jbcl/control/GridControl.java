// Stand-in for a third-party GUI library's grid control: a JTable in a scroll pane with a row
// header that numbers the rows. Only the members this program calls.
package com.borland.jbcl.control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

import com.ibm.db2j.tools.i18n.AppUI;

import db2j.ad.DataGridTableModel;

public class GridControl extends JPanel {
    protected JTable table = new JTable();
    protected JScrollPane scrollPane = new JScrollPane(table);
    protected RowNumbers rowNumbers = new RowNumbers();
    protected JList rowHeader = new JList(rowNumbers);
    protected Object[] columnViews;
    protected DataGridTableModel model;

    public GridControl() {
        super(new BorderLayout());
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Swing's date renderer shows only the date: times and timestamps get their own.
        table.setDefaultRenderer(java.sql.Time.class, new LocaleRenderer(DateFormat.getTimeInstance(DateFormat.DEFAULT, AppUI.getLocale())));
        table.setDefaultRenderer(java.sql.Timestamp.class, new LocaleRenderer(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, AppUI.getLocale())));
        // Swing's number renderer keeps 3 decimals: decimals keep their scale.
        table.setDefaultRenderer(BigDecimal.class, new LocaleRenderer(null));
        // Swing's renderer for other numbers (Integer, Long, Short) shows them unformatted.
        table.setDefaultRenderer(Number.class, new LocaleRenderer(null));
        rowHeader.setFixedCellHeight(table.getRowHeight());
        rowHeader.setCellRenderer(new RowNumberRenderer());
        rowHeader.setBackground(UIManager.getColor("TableHeader.background"));
        add(scrollPane, BorderLayout.CENTER);
    }

    public JTable getTable() {
        return table;
    }

    /**
     * The column headers, one per column of the model.
     */
    public void setColumnViews(Object[] views) {
        columnViews = views;
        showColumnViews();
    }

    public void setModel(DataGridTableModel newModel) {
        if (model != null) {
            model.removeTableModelListener(rowNumbers);
        }
        model = newModel;
        table.setModel(model);
        model.addTableModelListener(rowNumbers);
        showColumnViews();
        rowNumbers.tableChanged(null);
    }

    public DataGridTableModel getModel() {
        return model;
    }

    public void setRowHeaderVisible(boolean visible) {
        scrollPane.setRowHeaderView(visible ? rowHeader : null);
    }

    public void setRowHeaderWidth(int width) {
        rowHeader.setFixedCellWidth(width);
    }

    void showColumnViews() {
        if (columnViews == null) {
            return;
        }
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount() && i < columnViews.length; i++) {
            columns.getColumn(i).setHeaderValue(columnViews[i]);
        }
        table.getTableHeader().repaint();
    }

    /**
     * The row numbers 1..n, n being the table's row count.
     */
    protected class RowNumbers extends AbstractListModel implements TableModelListener {
        int size = 0;

        public int getSize() {
            return table.getRowCount();
        }

        public Object getElementAt(int index) {
            return Integer.toString(index + 1);
        }

        public void tableChanged(TableModelEvent event) {
            int oldSize = size;
            size = table.getRowCount();
            if (size > oldSize) {
                fireIntervalAdded(this, oldSize, size - 1);
            } else if (size < oldSize) {
                fireIntervalRemoved(this, size, oldSize - 1);
            }
        }
    }

    static class RowNumberRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, false, false);
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            return this;
        }
    }

    /**
     * Formats dates with the given format, a BigDecimal with its own scale, other numbers with the
     * locale's number format.
     */
    static class LocaleRenderer extends DefaultTableCellRenderer {
        DateFormat format;

        LocaleRenderer(DateFormat format) {
            this.format = format;
            if (format == null) {
                setHorizontalAlignment(JLabel.RIGHT);
            }
        }

        protected void setValue(Object value) {
            if (value == null) {
                setText("");
            } else if (format != null) {
                setText(format.format(value));
            } else if (!(value instanceof BigDecimal)) {
                setText(NumberFormat.getInstance(AppUI.getLocale()).format(value));
            } else {
                BigDecimal number = (BigDecimal) value;
                NumberFormat numberFormat = NumberFormat.getInstance(AppUI.getLocale());
                numberFormat.setMinimumFractionDigits(Math.max(number.scale(), 0));
                numberFormat.setMaximumFractionDigits(Math.max(number.scale(), 0));
                setText(numberFormat.format(number));
            }
        }
    }
}
