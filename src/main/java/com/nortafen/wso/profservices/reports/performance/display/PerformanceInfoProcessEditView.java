/*
 * Handles the edit form's submission by storing a non-empty days_back parameter in both the
 * metastore folder and the session. It then redirects to the display view, which reads the value
 * back.
 */
package com.nortafen.wso.profservices.reports.performance.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalPageContext;

import java.io.IOException;

public class PerformanceInfoProcessEditView extends GenericBeanView {
    private int daysBack = 30;

    public PerformanceInfoProcessEditView(PerformanceControllerBean pcb, PortalPageContext pc) {
        super(pcb, pc);
    }

    public void pageStart() {
        String dayStr = request("days_back");
        // A missing or empty parameter leaves both stored copies untouched; non-numeric text makes
        // the Integer constructor throw NumberFormatException.
        if ((dayStr != null) && (!dayStr.equals(""))) {
            Integer db = new Integer(dayStr);
            MetaStoreFolder folder = getFolder();
            folder.setIntegerProperty("daysBack", db);
            // The session copy matters because PerformanceInfoView checks the session before the
            // folder.
            putSessionValue("daysBack", db);
        }
    }

    public void serviceHTML() {
        try {
            getPortalPageContext().sendRedirect(getBean().getFullViewURL("MY_PORTAL_VIEW"));
        } catch (IOException e) {
            // A failed redirect is only written to the page output.
            println("Problem Redirecting to PORTAL_VIEW" + " " + e.getMessage());
        }
    }
}
