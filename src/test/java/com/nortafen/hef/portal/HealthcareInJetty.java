package com.nortafen.hef.portal;

import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.website.internal.PortalWebAppTest;
import com.ixrotia.site.SiteManager;
import com.nortafen.hef.context.HPPContext;
import com.nortafen.hef.util.user.UserImportUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.junit.Test;

/**
 * The clinician's path in the running portal (PortalWebAppTest's container, whose sessions fire
 * binding events): a clinician imported with UserImportUtil signs in at a clinic site through its
 * sign-in form, which signs the session's HPPContext in; the usage records reach UtilLogRecord on
 * jdbc/portal and the audit its trail. The input is made in the container (the test-call methods).
 */
public class HealthcareInJetty {

    private static final String CLINIC = "clinic25.example.org";

    private static final String SIGN_IN = "/site/" + CLINIC + "/?epi-content=LOGIN&epi-process=login_process.jsp";

    /** In the container: the clinic site, and its clinician imported as an administrator imports him. */
    public static String clinic(HttpServletRequest request) throws Exception {
        if (SiteManager.getInstance().getSiteFromDNSName(CLINIC) != null)
            return "exists";
        SiteManager.getInstance().createSite("Clinic", CLINIC);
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
        return "made";
    }

    /** In the container: the session's HPPContext, as the portal's code reads it. */
    public static String context(HttpServletRequest request) throws Exception {
        HPPContext context = HPPContext.getHPPContext(request.getSession());
        return context == null ? "none" : context.getUserContext("portal").getUserId() + " " + context.getUserContext("portal").getRole()
            + " " + context.getUserContext("portal").getName() + " signed in " + context.isSignedIn() + " clinical " + context.getUserId("clinical");
    }

    /** In the container: the logon's rows of UtilLogRecord through jdbc/portal, and its lines of the audit trail. */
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
        File trail = new File(System.getProperty("com.garderen.portal.installdir.path"), "logs/audit.log");
        if (trail.exists())
            for (String line : Files.readAllLines(trail.toPath()))
                if (line.contains(request.getParameter("logon")))
                    out.append(line).append('\n');
        return out.toString();
    }

    private static String records(String logon, String expected) throws Exception {
        String records = "";
        // The usage handler writes a record when the next one comes, on a thread of its own.
        for (long deadline = System.currentTimeMillis() + 20000; !records.contains(expected) && System.currentTimeMillis() < deadline; Thread.sleep(500))
            records = call(HealthcareInJetty.class, "records", "logon=" + logon);
        return records;
    }

    @Test
    public void clinicianSignsInAtTheClinic() throws Exception {
        call(HealthcareInJetty.class, "clinic", null);
        PortalWebAppTest.cookie = null;
        assertTrue(get("/site/" + CLINIC + "/?epi-content=LOGIN", null).contains("name=\"password\""));
        assertTrue(get(SIGN_IN, "logon=aokafor&password=wrong").contains("The logon or password is wrong."));
        String signedIn = get(SIGN_IN, "logon=aokafor&password=secret1");
        assertTrue(signedIn, signedIn.contains("URL=/portal/site/" + CLINIC + "/"));
        assertEquals("aokafor physician Ada Okafor signed in true clinical okafor", call(HealthcareInJetty.class, "context", null));
        // A second sign-in of the clinician, in a session of its own, brings the first one's usage record out.
        PortalWebAppTest.cookie = null;
        get(SIGN_IN, "logon=aokafor&password=secret1");
        String records = records("aokafor", "Sign-In aokafor physician");
        assertTrue(records, records.contains("300_SignInError") && records.contains("100_SignIn"));
    }
}
