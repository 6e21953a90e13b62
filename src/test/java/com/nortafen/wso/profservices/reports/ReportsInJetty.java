package com.nortafen.wso.profservices.reports;

import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.find;
import static com.garderen.portal.website.internal.PortalWebAppTest.follow;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.website.enduser.SitePagesInJetty;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.entity.ChildEntity;
import com.ixrotia.site.SiteManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The four reports (Summary, Usage, Module Performance, System) in the running portal
 * (PortalWebAppTest's container), behind the licence check: modules of the site "Reports", placed
 * on its page Reports and granted only to the site's admin group; a clerk signs in, opens the
 * page Ward (the module "Reason for Record Access") and signs out, which makes the usage records
 * that the reports read.
 */
public class ReportsInJetty {

    private static final String SITE = "/site/reports.example.org/";

    /** The menu item UIDs of Reports and Ward. */
    private static String[] pages;

    private static String admin;

    @BeforeClass
    public static void clerkWorksAndTheAdminSignsIn() {
        PortalWebAppTest.cookie = null;
        pages = call(ReportsInJetty.class, "reportsSite", null).split("\n");
        signIn("clerk");
        assertTrue(page(1, null).contains("<th>Reason for record access</th>"));
        PortalWebAppTest.behind(SITE + "template.LOGOUT/", null);
        admin = signIn("reportadmin");
    }

    private static String signIn(String logon) {
        PortalWebAppTest.cookie = null;
        PortalWebAppTest.signIn(SITE, logon, "secret");
        return PortalWebAppTest.cookie;
    }

    /** A page of the site (0 Reports, 1 Ward) for the session's user. */
    private static String page(int line, String form) {
        String page = PortalWebAppTest.behind(SITE + "template.PAGE/menuitem." + pages[line] + "/", form);
        assertTrue(page, page.startsWith("200"));
        return page;
    }

    /** The report's window on the admin's Reports page, from its title to the next window. */
    private static String window(String page, String title) {
        String window = page.substring(page.indexOf("<div class=\"portlet-title\">" + title));
        int next = window.indexOf("<div class=\"portlet-title\"", 1);
        return next < 0 ? window : window.substring(0, next);
    }

    /**
     * Saves the report's edit form (its Edit link on the Reports page) and answers the page it leads
     * to. The link and the form go to the module's maximized window (template.MAXIMIZE).
     */
    private static String edit(String title, String form) throws Exception {
        PortalWebAppTest.cookie = admin;
        String link = find("<div class=\"portlet-title\">" + title + "\\s*<a href=\"([^\"]*)\">Edit</a>", page(0, null));
        String edit = follow(link, null);
        follow(find("<form method=\"post\" action=\"([^\"]*)\">", edit), form);
        return follow(new java.net.URL(PortalWebAppTest.location).getFile(), null);
    }

    /** A chart of the page (its image's URL under /binary, outside the licence check) in the admin's session. */
    private static String chart(String page, String graph) {
        String src = find("<img src=\"([^\"]*graph=" + graph + ")\"", page).replace("&amp;", "&");
        return PortalWebAppTest.get(src.substring(src.indexOf("/portal/") + "/portal".length()), null);
    }

    @Test
    public void theReportsAreOnTheReportsPageOfTheSiteAdminsOnly() {
        PortalWebAppTest.cookie = admin;
        String reports = page(0, null);
        String[] titles = {"Summary Report", "Usage Report", "Module Performance Report", "System Report"};
        signIn("clerk");
        String clerks = page(0, null);
        for (int i = 0; i < titles.length; i++) {
            assertTrue(reports, reports.contains("<div class=\"portlet-title\">" + titles[i]));
            assertFalse(clerks, clerks.contains(titles[i]));
        }
    }

    /** The edit page summarizes the usage records; the monthly summary shows them, and its charts. */
    @Test
    public void theSummaryReportSummarizesTheUsageRecordsWithItsCharts() throws Exception {
        String page = edit("Summary Report", "modules=ReasonForRecordAccess&showgraph=TRUE&graph_type=draw&showspread=TRUE&run_report=YES");
        String summary = window(page, "Summary Report");
        assertTrue(summary, summary.matches("(?s).*<TD class=\"StyleClass\" ALIGN=LEFT>Administrative</TD> <TD class=\"StyleClass\" ALIGN=LEFT>[1-9].*"));
        assertTrue(summary, summary.contains("<TD class=\"StyleClass\" ALIGN=LEFT>ReasonForRecordAccess</TD>"));
        String chart = chart(summary, "signin");
        assertTrue(chart, chart.startsWith("200 image/gif") && chart.contains("\nGIF89a"));
        assertTrue(chart(summary, "modules").contains("\nGIF89a"));
    }

    /** The clerk's views of Ward's module are its module loads. */
    @Test
    public void theModulePerformanceReportCountsTheModuleLoads() {
        PortalWebAppTest.cookie = admin;
        String performance = window(page(0, null), "Module Performance Report");
        assertTrue(performance, performance.matches("(?s).*<TD class=\"StyleClass\" ALIGN=LEFT>ReasonForRecordAccess</TD> <TD class=\"StyleClass\" ALIGN=LEFT>[1-9]\\d*</TD> <TD class=\"StyleClass\" ALIGN=LEFT>\\d+\\.\\d seconds</TD>.*"));
    }

    /**
     * The system monitor's records of the last hours (written in the container as the monitor
     * outside the portal writes them), the monitor's connection counts as concurrent users.
     */
    @Test
    public void theSystemReportShowsTheMonitorsRecordsWithItsCharts() throws Exception {
        call(ReportsInJetty.class, "monitor", null);
        PortalWebAppTest.cookie = admin;
        String page = edit("System Report", "daysBack=6&showgraph=TRUE&graph_type=draw&showspread=TRUE");
        java.util.Calendar now = java.util.Calendar.getInstance();
        String range = "begMonth=" + (now.get(java.util.Calendar.MONTH) + 1) + "&begDate=" + now.get(java.util.Calendar.DATE)
            + "&begYear=" + now.get(java.util.Calendar.YEAR) + "&begHour=0&begMinute=0&endHour=23&endMinute=59";
        String system = window(page(0, range), "System Report");
        assertTrue(system, system.contains(">CPU Usage</TD>") && system.contains(">35.0</TD>"));
        assertTrue(system, system.contains(">Concurrent Users</TD>") && system.contains(">4</TD>"));
        assertTrue(chart(system, "users").contains("\nGIF89a"));
    }

    /**
     * On HSQLDB the usage report's sign-in and sign-out queries find no rows (their TO_DATE of a
     * time cut short is Oracle's reading): it counts no sign-ins of the registered users.
     */
    @Test
    public void theUsageReportCountsTheSignInsItsQueriesFind() {
        PortalWebAppTest.cookie = admin;
        String usage = window(page(0, null), "Usage Report");
        assertTrue(usage, usage.contains("Sign-ins of the last 30 days: 0,\nby 0 users (0% of the registered users);\nsigned out 0, timed out 0;"));
        assertTrue(usage, usage.contains("<TD class=\"StyleClass\" ALIGN=LEFT>23</TD> <TD class=\"StyleClass\" ALIGN=LEFT>0</TD>"));
    }

    /** Days back that are no number leave the report as it was and lead back to it. */
    @Test
    public void theUsageReportKeepsItsDaysForDaysBackThatAreNoNumber() throws Exception {
        String page = edit("Usage Report", "days_back=ten");
        assertTrue(page, page.contains("Sign-ins of the last 30 days: 0,"));
    }

    /**
     * In the container: the site Reports (reports.example.org), enabled and letting registered users
     * in, with the page Reports (the four reports, each granted to the site's admin group) and the
     * page Ward (Reason for Record Access, for registered users); the users reportadmin, a member of
     * the site's admin group, and clerk. Answers the menu item UIDs of Reports and Ward, a line each.
     */
    public static String reportsSite(HttpServletRequest request) throws Exception {
        String uids = SitePagesInJetty.site("Reports", "reports.example.org", new String[][] {{"Reports", "Summary Report", "Usage Report",
            "Module Performance Report", "System Report"}, {"Ward", "Reason for Record Access"}}, 1,
            new PortletPermission[] {PortletPermission.ENABLED, PortletPermission.EDITABLE});
        // The role codes that the summary report names: 3 IS Staff, 7 Administrative.
        SitePagesInJetty.user("reportadmin", "3");
        SitePagesInJetty.user("clerk", "7");
        SiteManager.getInstance().getSiteFromDNSName("reports.example.org").getAdminGroup()
            .addChild((ChildEntity) EntityUtils.getUserByLogonAndRealmID("reportadmin", "realm1"));
        return uids;
    }

    /**
     * In the container: the system monitor's records of the last minute in SystemUsageRecord
     * through jdbc/portal (times in seconds): CPU usage, memory used and connections to the portal.
     */
    public static String monitor(HttpServletRequest request) throws Exception {
        Connection connection = ((DataSource) new InitialContext().lookup(System.getProperty("uma.datasourcename"))).getConnection();
        try {
            PreparedStatement insert = connection.prepareStatement("INSERT INTO SystemUsageRecord (recordid, time, type, usage, xcomment) VALUES (?, ?, ?, ?, ?)");
            long now = System.currentTimeMillis() / 1000;
            String[][] rows = {{"CPU Usage", "35"}, {"Mem Used", "52428800"}, {"Nbr cons to port 80", "4"}};
            for (int i = 0; i < rows.length; i++) {
                insert.setString(1, "r" + i);
                insert.setString(2, String.valueOf(now - 2 + i));
                insert.setString(3, rows[i][0]);
                insert.setString(4, rows[i][1]);
                insert.setString(5, rows[i][0]);
                insert.executeUpdate();
            }
        } finally {
            connection.close();
        }
        return "";
    }
}
