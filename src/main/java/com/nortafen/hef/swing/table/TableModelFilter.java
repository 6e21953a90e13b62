/*
 * Tests one row of a given table model and returns whether it passes.
 */
package com.nortafen.hef.swing.table;

import javax.swing.table.TableModel;

public interface TableModelFilter {
    public boolean passes(TableModel model, int row);
}
