/*
 * Wraps a TableModel and maps view rows to model rows through viewToModel, an index array built
 * lazily. Header clicks and setSortingStatus change the column and direction, drop the array and
 * fire a data change, and events from the wrapped model drop it too. The next getValueAt rebuilds
 * it by sorting all model row indexes with compareValues, multiplied by the sign in sortingStatus.
 */
package com.teldatix.zm.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A view of a table model whose rows are sorted by one column. A click on a column header sorts
 * by that column, ascending first and descending on the next click. Changes of the wrapped model
 * show at once.
 */
public class TableSorter extends AbstractTableModel {

    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private TableModel tableModel;
    /**
     * Holds a model column index, not a view index, so the sort follows the data when view columns
     * are moved.
     */
    private int sortingColumn = -1;
    private int sortingStatus = NOT_SORTED;
    /**
     * Model row of each view row; null until the next read after a change.
     */
    private Integer[] viewToModel;

    public TableSorter(TableModel tableModel, JTableHeader tableHeader) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // Any change can alter the order, so the mapping is dropped before listeners
                // re-read rows.
                viewToModel = null;
                if (sortingStatus == NOT_SORTED) {
                    // Rows keep the model's order, so the event's rows hold for this view too.
                    fireTableChanged(new TableModelEvent(TableSorter.this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
                } else {
                    // Once sorted, changed rows may move anywhere, so listeners are told the whole
                    // table changed.
                    fireTableDataChanged();
                }
            }
        });
        tableHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTableHeader header = (JTableHeader) e.getSource();
                int viewColumn = header.columnAtPoint(e.getPoint());
                if (viewColumn >= 0) {
                    int column = header.getColumnModel().getColumn(viewColumn).getModelIndex();
                    // Only a click on the column already sorted ascending gives descending; any
                    // other click gives ascending.
                    boolean ascending = column == sortingColumn && sortingStatus == ASCENDING;
                    setSortingStatus(column, ascending ? DESCENDING : ASCENDING);
                }
            }
        });
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    /**
     * Sorts by column: ASCENDING, DESCENDING, or NOT_SORTED for the model's own order.
     */
    public void setSortingStatus(int column, int status) {
        sortingColumn = column;
        sortingStatus = status;
        viewToModel = null;
        fireTableDataChanged();
    }

    public int modelIndex(int viewIndex) {
        if (sortingStatus == NOT_SORTED) {
            return viewIndex;
        }
        if (viewToModel == null) {
            viewToModel = new Integer[tableModel.getRowCount()];
            for (int i = 0; i < viewToModel.length; i++) {
                viewToModel[i] = i;
            }
            // Arrays.sort on objects is stable, so rows with equal values keep their model order.
            Arrays.sort(viewToModel, new Comparator<Integer>() {
                public int compare(Integer row1, Integer row2) {
                    // sortingStatus is 1 or -1, so descending flips each result; e.g. 3 becomes
                    // -3.
                    return sortingStatus * compareValues(tableModel.getValueAt(row1, sortingColumn),
                            tableModel.getValueAt(row2, sortingColumn));
                }
            });
        }
        return viewToModel[viewIndex];
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(Object value1, Object value2) {
        if (value1 == null || value2 == null) {
            // Nulls come first in ascending order: null against a value gives 0 - 1 = -1, and two
            // nulls give 0.
            return (value1 == null ? 0 : 1) - (value2 == null ? 0 : 1);
        }
        if (value1 instanceof Comparable && value1.getClass() == value2.getClass()) {
            return ((Comparable<Object>) value1).compareTo(value2);
        }
        // Values of mixed or non-Comparable classes compare by their text, so 10 sorts before 9.
        return value1.toString().compareTo(value2.toString());
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }
}
