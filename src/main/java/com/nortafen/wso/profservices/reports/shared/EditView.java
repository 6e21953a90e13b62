/*
 * Backs a chart-settings form by reading showgraph, showspread and graph_type from the metastore
 * folder in pageStart. It exposes them as booleans or as the HTML attribute strings "checked" and
 * "selected". The getters read fields that pageStart sets, so they return all flags false until it
 * runs.
 */
package com.nortafen.wso.profservices.reports.shared;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;

public class EditView extends JSPView implements EditViewI {
    private boolean spread;
    private boolean graph;
    private boolean applet;
    private boolean draw;

    public EditView(JSPBean portalBean, PortalPageContext pageContext, String jspPageLoc) {
        super(portalBean, pageContext, jspPageLoc);
    }

    public void pageStart() {
        MetaStoreFolder folder = getFolder();
        String check = folder.getProperty("showgraph");
        // A missing property counts as enabled, and only a non-null value other than "TRUE"
        // disables it. For example, null gives true, "FALSE" gives false, and lowercase "true"
        // also gives false.
        if ((check != null) && (!check.equals("TRUE"))) {
            graph = false;
        } else {
            graph = true;
        }
        check = folder.getProperty("showspread");
        if ((check != null) && (!check.equals("TRUE"))) {
            spread = false;
        } else {
            spread = true;
        }
        check = folder.getProperty("graph_type");
        // Same rule: a missing value or "applet" selects the applet, and any other value selects
        // draw. After pageStart, exactly one of applet and draw is true.
        if ((check != null) && (!check.equals("applet"))) {
            applet = false;
            draw = true;
        } else {
            applet = true;
            draw = false;
        }
    }

    public String getGraphOption() {
        // Emits both option elements; the one matching the stored graph type carries "selected".
        StringBuffer ret = new StringBuffer();
        ret.append("<Option value=\"applet\" " + getShowApplet()
                + ">applet</Option>");
        ret.append("<Option value=\"draw\" " + getShowDrawing()
                + ">draw graphics</Option>");
        return ret.toString();
    }

    public String getShowSpread() {
        return ((spread == true) ? "checked" : "");
    }

    public String getShowApplet() {
        return ((applet == true) ? "selected" : "");
    }

    public String getShowDrawing() {
        return ((draw == true) ? "selected" : "");
    }

    public boolean getSpread() {
        return (spread);
    }

    public String getShowGraph() {
        return ((graph == true) ? "checked" : "");
    }

    public boolean getGraph() {
        return (graph);
    }
}
