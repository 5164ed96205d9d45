/*
 * Checks TableSorter over a three-row model whose original order is bob, alice, carol: sorting
 * status set in code, header clicks, and rows removed from the model while sorted or unsorted.
 */
package com.teldatix.zm.gui.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

public class TableSorterTest {

    private final DefaultTableModel model = new DefaultTableModel(
            new Object[][]{{"bob", "10.0.0.2"}, {"alice", "10.0.0.3"}, {"carol", "10.0.0.1"}},
            new Object[]{"Name", "IP Address"});
    private final JTable table = new JTable();
    private final TableSorter sorter = new TableSorter(model, table.getTableHeader());

    /**
     * Reads through the sorter, so the values come in view order.
     */
    private String column(int column) {
        StringBuilder values = new StringBuilder();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            values.append(sorter.getValueAt(row, column)).append(' ');
        }
        return values.toString().trim();
    }

    @Test
    public void sortsByTheStatusSetAndKeepsTheModelOrderWhenNotSorted() {
        assertEquals("bob alice carol", column(0));
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        assertEquals("alice bob carol", column(0));
        sorter.setSortingStatus(1, TableSorter.DESCENDING);
        // Sorting on the IP column descending leaves the names in alice, bob, carol order, as
        // worked out above.
        assertEquals("alice bob carol", column(0));
        sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
        // With column 0 unsorted, the model order comes back.
        assertEquals("bob alice carol", column(0));
    }

    @Test
    public void headerClicksSortAscendingThenDescending() {
        table.setModel(sorter);
        JTableHeader header = table.getTableHeader();
        // A click at x=5 lands on column 0. The first click sorts ascending and the second
        // descending.
        for (String expected : new String[]{"alice bob carol", "carol bob alice"}) {
            for (MouseListener listener : header.getMouseListeners()) {
                listener.mouseClicked(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
            }
            assertEquals(expected, column(0));
        }
    }

    @Test
    public void rowsRemovedFromTheModelDisappear() {
        sorter.setSortingStatus(0, TableSorter.ASCENDING);
        // Model row 1 is alice, so the sorted view drops to bob and carol.
        model.removeRow(1);
        assertEquals("bob carol", column(0));
        sorter.setSortingStatus(0, TableSorter.NOT_SORTED);
        // Model row 0 is now bob, leaving carol.
        model.removeRow(0);
        assertEquals("carol", column(0));
    }
}
