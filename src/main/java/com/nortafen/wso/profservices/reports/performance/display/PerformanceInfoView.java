/*
 * Shows the module performance report for a window of days. pageStart resolves daysBack, saves it
 * in the session, then calls createBeans, which loads ModulePerfBean rows through
 * ReportBeanJDBCHandler. getPerformanceRows turns those rows into HTML table rows, so it needs
 * pageStart to have run first.
 */
package com.nortafen.wso.profservices.reports.performance.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.ixrotia.portalbeans.beans.jspbean.JSPView;
import com.nortafen.wso.profservices.reports.performance.data.ModulePerfBean;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.ReportBeanJDBCHandler;

import java.util.Vector;

public class PerformanceInfoView extends JSPView {
    private int daysBack = 30;
    /**
     * Vector of ModulePerfBean filled by createBeans; it is null until then.
     */
    private Vector perfBeans;

    public PerformanceInfoView(PerformanceControllerBean pcb, PortalPageContext pc, String p) {
        super(pcb, pc, p);
    }

    public void pageStart() {
        Integer db = null;
        // Precedence is the pDaysBack request parameter, then the session value, then the folder
        // property, then the default 30. For example, with no parameter and 7 in the session, 7 is
        // used even if the folder holds 14.
        String dbStr = getPortalPageContext().getRequest().getParameter("pDaysBack");
        if ((dbStr != null) && (!dbStr.equals(""))) {
            db = new Integer(dbStr);
        }
        if (db == null) {
            db = (Integer) getSessionValue("daysBack");
            if (db == null) {
                MetaStoreFolder folder = getFolder();
                db = folder.getIntegerProperty("daysBack");
            }
        }
        if (db != null) {
            setDaysBack(db.intValue());
        }
        // Written back on every request, so a later request without the parameter keeps the same
        // window.
        putSessionValue("daysBack", new Integer(daysBack));
        createBeans();
    }

    public int getDaysBack() {
        return daysBack;
    }

    public void setDaysBack(int daysB) {
        daysBack = daysB;
    }

    public void createBeans() {
        ReportBeanJDBCHandler handl = ReportBeanJDBCHandler
                .getReportBeanJDBCHandler(Constants.REPORT_JNDI_NAME);
        // The handler is looked up by the report JNDI name, and the current day count is passed to
        // the load.
        perfBeans = handl.loadModulePerfs(this.getDaysBack());
    }

    public String getPerformanceRows() {
        StringBuffer ret = new StringBuffer();
        // Each bean becomes one row of three cells: the module name, the hit count, and the
        // average formatted with precision 1 followed by " seconds".
        for (int i = 0; i < perfBeans.size(); i++) {
            ModulePerfBean bean = (ModulePerfBean) perfBeans.elementAt(i);
            ret = ret.append("<TR> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + bean.getModule()
                    + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + bean.getHits()
                    + "</TD> ");
            ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>" + bean.getAvgSecondsAsString(1)
                    + " seconds</TD> ");
            ret = ret.append("</TR> ");
        }
        return (ret.toString());
    }
}
