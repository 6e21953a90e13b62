package com.nortafen.hef.swing.table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * A sorted view shows the source's rows in the order of a column, and keeps to the rows it was
 * made with when the source grows.
 */
public class SortTableModelTest {

    @Test
    public void theSortedViewKeepsItsRowsWhenTheSourceGrows() {
        DefaultTableModel source = new DefaultTableModel(new Object[][] {{"b"}, {"A"}}, new Object[] {"name"});
        SortTableModel sorted = new SortTableModel(source);
        sorted.sort(0);
        source.addRow(new Object[] {"c"});
        assertArrayEquals(new int[] {1, 0}, sorted.getRowMap());
        assertEquals("A", sorted.getValueAt(0, 0));
    }
}
