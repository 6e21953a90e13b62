/*
 * Saves report settings posted from an edit form, then sends the user back to the portal view.
 * pageStart stores each non-empty "modules", "showgraph", "showspread" and "graph_type" request
 * value in both the folder and the session. When "run_report" is "YES" it also starts a summary
 * run, and serviceHTML then redirects.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.ixrotia.metastore.MetaStoreDocument;
import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.wso.profservices.reports.usage.data.LogSummary;

import java.io.IOException;

/**
*
* Stores changes made to the edit variables
*/
public class SummaryInfoProcessEditView extends GenericBeanView {
    public SummaryInfoProcessEditView(SummaryControllerBean mybean,
        PortalPageContext portalPageContext)   {
        super(mybean, portalPageContext);
    }
    
    public void pageStart() {
        String modules = request("modules");
        if(   modules != null && !modules.equals("")) {
            MetaStoreFolder folder = getFolder();
            // The modules list goes into the contents of the "modules" document, while the other
            // three settings are folder properties. Each value is also put in the session.
            MetaStoreDocument document = folder.getDocument("modules", true);
            document.unloadContents();
            document.setContents(modules);
            putSessionValue("modules", modules);
        }
        String graph = request("showgraph");
        if(   graph != null && !graph.equals("")) {
            MetaStoreFolder folder = getFolder();
            folder.setProperty("showgraph", graph );
            putSessionValue("showgraph", graph);
        }
        String spread = request("showspread");
        if(   spread != null && !spread.equals("")) {
            MetaStoreFolder folder = getFolder();
            folder.setProperty("showspread", spread );
            putSessionValue("showspread", spread);
        }
        String graphoption = request("graph_type");
        if( graphoption != null && !graphoption.equals("")) {
            MetaStoreFolder folder = getFolder();
            folder.setProperty("graph_type", graphoption);
            putSessionValue("graph_type", graphoption);
        }
        String value = request("run_report");
        // Only the exact, case-sensitive value "YES" starts a run, so "yes" or any other value
        // does nothing.
        if( value != null && value.equals("YES")) {
            LogSummary.getSummary();
        }
    }
    public void serviceHTML() {
        // basically, we want to redirect to the portal view
        try {
            // If the redirect throws IOException, the error message is written into the page
            // output instead.
            getPortalPageContext().sendRedirect(getBean().getFullViewURL("MY_PORTAL_VIEW"));
        } catch  (IOException e)   {
            this.println("Problem Redirecting to PORTAL_VIEW "+ e.getMessage());
        }
    }
}
