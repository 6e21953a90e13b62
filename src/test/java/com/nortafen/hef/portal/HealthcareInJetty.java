package com.nortafen.hef.portal;

import static com.garderen.portal.website.internal.PortalWebAppTest.behind;
import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletManager;
import com.garderen.portal.portlet.management.external.PortletPermission;
import com.garderen.portal.website.enduser.SitePagesInJetty;
import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.navigation.MenuItem;
import com.ixrotia.page.Page;
import com.ixrotia.page.PageManager;
import com.ixrotia.page.PageModuleSet;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.util.user.UserImportUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The clinician's path in the running portal (PortalWebAppTest's container, whose sessions fire
 * binding events): a clinician imported with UserImportUtil signs in at a clinic site through its
 * sign-in form, which signs the session's HPPContext in, and out through the site's sign-out; the
 * usage records reach UtilLogRecord on jdbc/portal, the audit the audit record repository's syslog
 * port. The input is made in the container (the test-call methods).
 */
public class HealthcareInJetty {

    private static final String CLINIC = "clinic25.example.org";

    private static final String SIGN_IN = "/site/" + CLINIC + "/?epi-content=LOGIN&epi-process=login_process.jsp";

    /**
     * In the container: the clinic site, enabled and letting registered users in, with the pages
     * Welcome (HPP Login), Chart (Station Census, Patient Navigator, Patient Demographics, Personal
     * Worklist) and Billing (Billing Notes), and its clinician imported as an administrator imports
     * him. Answers each page's menu item UID, a line each.
     */
    public static String clinic(HttpServletRequest request) throws Exception {
        Site site = SiteManager.getInstance().getSiteFromDNSName(CLINIC);
        if (site != null)
            return (String) pages.get(CLINIC);
        site = SiteManager.getInstance().createSite("Clinic", CLINIC);
        AuthorizationManager authorization = AuthorizationManager.getAuthorizationManager();
        Principal registered = (Principal) EntityUtils.getRegisteredUsersSystemGroup();
        String[][] pages = {{"Welcome", "HPP Login"}, {"Chart", "Station Census", "Patient Navigator", "Patient Demographics", "Personal Worklist"},
            {"Billing", "Billing Notes"}};
        StringBuffer uids = new StringBuffer();
        for (int i = 0; i < pages.length; i++) {
            Page page = PageManager.getInstance().createPage(pages[i][0], "a clinic page", null);
            site.add(page);
            MenuItem item = site.getMenu().createMenuItem("clinic-" + pages[i][0].toLowerCase(), pages[i][0], pages[i][0], "linktype_page", page.getID());
            authorization.grant(item, registered, authorization.getAuthorizationSpace("menu_item").getPermissionByID("enabled"), site);
            PageModuleSet modules = page.getPageModuleSet();
            for (int j = 1; j < pages[i].length; j++) {
                Portlet portlet = PortletManager.getInstance().createPortlet(SitePagesInJetty.type(pages[i][j]));
                site.add(portlet);
                authorization.grant(portlet, registered, PortletPermission.ENABLED.getPermission(), site);
                modules.addPortlet(0, 0, portlet.getUID());
            }
            modules.save();
            uids.append(item.getUID()).append('\n');
        }
        site.getMenu().save();
        authorization.grant(site, registered, authorization.getAuthorizationSpace("site").getPermissionByID("allow_login"), AuthorizationDictionary.SYSTEM_CONTEXT);
        Settings settings = site.getLocalSettings();
        settings.setSetting("Enabled", "true");
        settings.save();
        HealthcareInJetty.pages.put(CLINIC, uids.toString());
        File install = new File(System.getProperty("com.garderen.portal.installdir.path"));
        File config = new File(install, "config/config-c25.xml");
        Files.write(config.toPath(), new String(Files.readAllBytes(new File(install, "config/config.xml").toPath()), "UTF-8")
                .replace("file:install/db", "file:" + install.getAbsolutePath() + "/db").getBytes("UTF-8"));
        File users = new File(install, "clinicians.txt");
        Files.write(users.toPath(), "physicians\taokafor/secret1\tOkafor\tAda\tphysician\tclinical/okafor\n".getBytes("UTF-8"));
        UserImportUtil tool = new UserImportUtil(new String[] {users.getPath()});
        // What main() takes from -Dhorizonwp.domain.config.xml (main itself ends the JVM).
        Field configXML = UserImportUtil.class.getDeclaredField("configXML");
        configXML.setAccessible(true);
        configXML.set(tool, config.getPath());
        tool.importUsers();
        return uids.toString();
    }

    /** The clinic's menu item UIDs, as clinic() answered them in this container. */
    private static final java.util.Map pages = new java.util.HashMap();

    /** In the container: the session's HPPContext, as the portal's code reads it. */
    public static String context(HttpServletRequest request) throws Exception {
        HPPContext context = HPPContext.getHPPContext(request.getSession());
        return context == null ? "none" : context.getUserContext("portal").getUserId() + " " + context.getUserContext("portal").getRole()
            + " " + context.getUserContext("portal").getName() + " signed in " + context.isSignedIn() + " clinical " + context.getUserId("clinical");
    }

    /** In the container: the logon's rows of UtilLogRecord through jdbc/portal. */
    public static String records(HttpServletRequest request) throws Exception {
        StringBuilder out = new StringBuilder();
        Connection connection = ((DataSource) new InitialContext().lookup(System.getProperty("uma.datasourcename"))).getConnection();
        try {
            PreparedStatement select = connection.prepareStatement("SELECT event, userid, userrole FROM UtilLogRecord WHERE userid = ? ORDER BY eventstartdttm, event");
            select.setString(1, request.getParameter("logon"));
            for (ResultSet rows = select.executeQuery(); rows.next();)
                out.append(rows.getString(1)).append(' ').append(rows.getString(2)).append(' ').append(rows.getString(3)).append('\n');
        } finally {
            connection.close();
        }
        return out.toString();
    }

    private static String records(String logon, String expected) throws Exception {
        String records = "";
        // The usage handler writes a record when the next one comes, on a thread of its own.
        for (long deadline = System.currentTimeMillis() + 20000; !records.contains(expected) && System.currentTimeMillis() < deadline; Thread.sleep(500))
            records = call(HealthcareInJetty.class, "records", "logon=" + logon);
        return records;
    }

    /**
     * The audit record repository as hef-logging.properties names it (syslog://localhost:514): its
     * syslog port, and port 80, where AuditServiceSyslogHandler looks for the host before it sends.
     */
    @BeforeClass
    public static void auditRecordRepository() throws IOException {
        syslog = new DatagramSocket(514);
        syslog.setSoTimeout(10000);
        try {
            probe = new ServerSocket(80);
        } catch (IOException alreadyAnswered) {
        }
    }

    @AfterClass
    public static void closeAuditRecordRepository() throws IOException {
        syslog.close();
        if (probe != null)
            probe.close();
    }

    private static DatagramSocket syslog;

    private static ServerSocket probe;

    /** The next audit message of the clinician with this event that reaches the syslog port. */
    private static String audit(String event) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        String message;
        do {
            syslog.receive(packet);
            message = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
        } while (!message.contains("<EventID code=\"" + event + "\"/>") || !message.contains("UserID=\"aokafor\""));
        return message;
    }

    @Test
    public void clinicianSignsInAtTheClinic() throws Exception {
        call(HealthcareInJetty.class, "clinic", null);
        PortalWebAppTest.cookie = null;
        assertTrue(get("/site/" + CLINIC + "/?epi-content=LOGIN", null).contains("name=\"password\""));
        assertTrue(get(SIGN_IN, "logon=aokafor&password=wrong").contains("The logon or password is wrong."));
        assertTrue(audit("300_SignInError").startsWith("<86>SyslogTest: <?xml"));
        String signedIn = get(SIGN_IN, "logon=aokafor&password=secret1");
        assertTrue(signedIn, signedIn.contains("URL=/portal/site/" + CLINIC + "/"));
        assertTrue(audit("100_SignIn").contains("<UserIdentification UserID=\"aokafor\" UserRole=\"physician\"/>"));
        assertEquals("aokafor physician Ada Okafor signed in true clinical okafor", call(HealthcareInJetty.class, "context", null));
        // A second sign-in of the clinician, in a session of its own, brings the first one's usage record out.
        PortalWebAppTest.cookie = null;
        get(SIGN_IN, "logon=aokafor&password=secret1");
        String records = records("aokafor", "Sign-In aokafor physician");
        assertTrue(records, records.contains("Sign-In aokafor physician"));
    }

    /** The site's sign-out signs the session's HPPContext out before the session's user goes back to the guest. */
    @Test
    public void clinicianSignsOut() throws Exception {
        call(HealthcareInJetty.class, "clinic", null);
        PortalWebAppTest.cookie = null;
        get(SIGN_IN, "logon=aokafor&password=secret1");
        audit("100_SignIn");
        String signedOut = behind("/site/" + CLINIC + "/template.LOGOUT/", null);
        assertTrue(signedOut, signedOut.contains("URL=/portal/site/" + CLINIC + "/?epi-content=LOGIN"));
        assertTrue(audit("100_SignOut").contains("<UserIdentification UserID=\"aokafor\" UserRole=\"physician\"/>"));
        PortalWebAppTest.cookie = null;
        get(SIGN_IN, "logon=aokafor&password=secret1");
        String records = records("aokafor", "Sign-Out aokafor physician");
        assertTrue(records, records.contains("Sign-Out aokafor physician"));
    }
}
