/*
 * Prepares the report's edit form by loading the saved daysBack setting from the bean's metastore
 * folder, keeping 30 when none is stored.
 */
package com.nortafen.wso.profservices.reports.performance.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

public class PerformanceInfoEditView extends JSPView {
    private int daysBack = 30;

    public PerformanceInfoEditView(PerformanceControllerBean pcb, PortalPageContext pc, String p) {
        super(pcb, pc, p);
    }

    public void pageStart() {
        Integer db = null;
        MetaStoreFolder folder = getFolder();
        db = folder.getIntegerProperty("daysBack");
        // When the folder yields null, the default of 30 stays for the form.
        if (db != null) {
            setDaysBack(db.intValue());
        }
    }

    public int getDaysBack() {
        return daysBack;
    }

    public void setDaysBack(int daysB) {
        daysBack = daysB;
    }
}
