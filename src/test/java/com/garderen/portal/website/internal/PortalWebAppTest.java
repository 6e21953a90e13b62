package com.garderen.portal.website.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.common.internal.AdminTool;
import com.garderen.portal.webservices.site.SiteInfo;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

import org.hsqldb.server.Server;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Starts the portal web application in its servlet container (the README's `mvn jetty:run`, on a
 * copy of the install folder whose database has the portal's tables and is served by an HSQLDB
 * server in this JVM) and sends it requests from an HTTP client on localhost. The first start deploys the bootstrap archives (the page types and
 * the grid) and then reads the system branding that points at them.
 *
 * The container starts once for the classes of the suite, in their order; it serves the test
 * profile behind-licence-check too, so that a test reaches a signed-in page behind the licence
 * check through {@link #behind} and makes its input in the container through {@link #call}.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({PortalWebAppTest.FreshInstall.class, com.garderen.portal.website.enduser.SystemPagesInJetty.class,
    com.garderen.portal.website.enduser.SitePagesInJetty.class, com.nortafen.hef.portal.HealthcareInJetty.class,
    com.nortafen.hef.portlet.PersonalWorklistInJetty.class,
    com.garderen.portal.website.enduser.PageViewsInJetty.class, com.nortafen.hef.portal.AdminModulesInJetty.class,
    com.nortafen.wso.profservices.reports.ReportsInJetty.class, PortalDataSourceInJetty.class})
public class PortalWebAppTest {

    /** The container's port: pom.xml's portal.http.port, which surefire hands on. */
    private static final String PORT = System.getProperty("portal.http.port", "18080");

    private static final String ROOT = "http://localhost:" + PORT + "/portal";

    public static File install;

    private static Process container;

    /**
     * The HSQLDB server in this JVM through which the container reaches the install's database, as
     * in the README's two-JVM setup, on the container's port + 1000; its JDBC URL.
     */
    private static Server database;

    public static String databaseUrl;

    /** The session cookie of the last response that set one; null starts a new session. */
    public static String cookie;

    /** The Location header of the last response, null when it had none. */
    public static String location;

    /** The Login style's file as the tree holds it, read before the first start deploys the archive's copy over it. */
    private static final String LOGIN_JSP;

    static {
        try {
            LOGIN_JSP = new String(java.nio.file.Files.readAllBytes(new File("src/main/webapp/templates/7a1c0e52b94f4d3a8e6f20c5d1b7a901"
                    + "/7a1c0e52b94f4d3a8e6f20c5d1b7a902/login.jsp").toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @BeforeClass
    public static void startContainer() throws Exception {
        install = PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        // The container's JVM opens the database next: this one lets go of it.
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(install, "db/portal").getAbsolutePath(), "sa", "");
        connection.createStatement().execute("SHUTDOWN");
        connection.close();
        database = new Server();
        database.setDatabaseName(0, "portal");
        database.setDatabasePath(0, "file:" + new File(install, "db/portal").getAbsolutePath());
        database.setPort(Integer.parseInt(PORT) + 1000);
        database.setSilent(true);
        database.setNoSystemExit(true);
        database.start();
        databaseUrl = "jdbc:hsqldb:hsql://localhost:" + (Integer.parseInt(PORT) + 1000) + "/portal";
        // The install's settings name the server: the portal's (config/properties.txt) and the
        // user import's pool (config/config.xml).
        Files.write(new File(install, "config/properties.txt").toPath(), ("\ndefault.db.url=" + databaseUrl + "\n").getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        File config = new File(install, "config/config.xml");
        Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), "UTF-8")
                .replace("jdbc:hsqldb:file:install/db/portal;shutdown=true", databaseUrl).getBytes("UTF-8"));
        // The first admin account, as an administrator types it into AdminTool.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream("admin\nsecret\n".getBytes("UTF-8")));
        try {
            assertEquals(null, new AdminTool().initializeAdminAccountViaCLI(null));
        } finally {
            System.setIn(in);
        }
        assertTrue(new File(install, "config/elxo.dat").exists());

        startAndWait();
    }

    private static void startAndWait() throws Exception {
        container = new ProcessBuilder("mvn", "-B", "jetty:run", "-Pbehind-licence-check", "-Dmaven.main.skip=true", "-Dmaven.test.skip=true", "-Dportal.http.port=" + PORT,
                "-Dcom.garderen.portal.installdir.path=" + install.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File("target/jetty-test.log")).start();
        // Once the container answers, the starting page is served until the system is up.
        long deadline = System.currentTimeMillis() + 300000;
        while (get("/site/", null).length() == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(1000);
        while (get("/site/", null).contains("is starting") && System.currentTimeMillis() < deadline)
            Thread.sleep(1000);
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        if (container != null) {
            container.destroy();
            container.waitFor();
            container = null;
        }
        if (database != null)
            database.stop();
    }

    /** GETs the path, or POSTs the form when there is one, in the session of the last cookie. */
    public static String get(String path, String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
            connection.setInstanceFollowRedirects(false);
            if (cookie != null)
                connection.setRequestProperty("Cookie", cookie);
            if (form != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = (connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1;)
                body.write(buffer, 0, n);
            location = connection.getHeaderField("Location");
            String setCookie = connection.getHeaderField("Set-Cookie");
            if (setCookie != null)
                cookie = setCookie.substring(0, setCookie.indexOf(';'));
            return connection.getResponseCode() + " " + connection.getContentType() + "\n" + body.toString("UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Posts the sign-in form of the site (its path, /site/<DNS name>/) in the session of the last cookie. */
    public static String signIn(String site, String logon, String password) {
        return get(site + "?epi-content=LOGIN&epi-process=login_process.jsp", "logon=" + logon + "&password=" + password);
    }

    /** {@link #get} of a /site/… or /system/… path, handed on past the licence check. */
    public static String behind(String path, String form) {
        return get("/behind" + path, form);
    }

    /** {@link #behind} of a link or form action that the portal printed (/portal/site/…). */
    public static String follow(String link, String form) {
        return behind(link.replace("&amp;", "&").substring("/portal".length()), form);
    }

    /**
     * Runs `public static String method(HttpServletRequest)` of the test class in the container,
     * in the session of the last cookie, with the query's parameters; answers its result.
     */
    public static String call(Class testClass, String method, String query) {
        String answer = get("/test-call/" + testClass.getName() + "/" + method + (query == null ? "" : "?" + query), null);
        assertTrue(answer, answer.startsWith("200"));
        return answer.substring(answer.indexOf('\n') + 1);
    }

    /** The first group of the regular expression in the page, which must hold it. */
    public static String find(String regex, String page) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex).matcher(page);
        assertTrue(regex + " in " + page, matcher.find());
        return matcher.group(1);
    }

    /** What a fresh install shows, before other classes of the suite add sites. */
    public static class FreshInstall {

        @Test
        public void firstAdminSignsInAndMeetsTheLicenceCheck() {
            cookie = null;
            String signIn = get("/site/?epi-content=LOGIN", null);
            assertTrue(signIn, signIn.startsWith("200") && signIn.contains("name=\"password\""));
            String wrong = signIn("/site/", "admin", "wrong");
            assertTrue(wrong, wrong.contains("The logon or password is wrong."));
            String signedIn = signIn("/site/", "admin", "secret");
            // The sign-in returns to the base URI of the page's site (/site/<DNS name>/); the fresh
            // install has no site, so it stays on the system's pages.
            assertTrue(signedIn, signedIn.contains("URL=/portal/system/"));
            // No licence is installed: the signed-in page request is sent to the unavailable page.
            String page = get("/site/", null);
            assertTrue(page, page.contains("/portal/system_unavailable.jsp"));
            assertTrue(get("/system_unavailable.jsp", null).startsWith("200"));
            // Handed on past the check, the same request reaches the portal's request processing.
            String behind = behind("/site/", null);
            assertTrue(behind, behind.startsWith("200") && !behind.contains("system_unavailable"));
        }

        @Test
        public void cssServletServesTheThemeCss() {
            cookie = null;
            String css = get("/css/", null);
            assertTrue(css, css.startsWith("200 text/css"));
            assertTrue(css, css.contains("a:link"));
            // The system's default theme (install/system/theme_descriptor.xml) gives the values.
            assertTrue(css, css.contains("font-family: Verdana, Arial, Helvetica, sans-serif;"));
            assertTrue(css, css.contains("border-color: #cccccc;"));
            // A path outside the templates folder, where the styles keep their CSS, gets the same CSS.
            String outside = get("/css/WEB-INF/web.xml/portal1.css", null);
            assertTrue(outside, outside.startsWith("200 text/css") && outside.contains("a:link") && !outside.contains("<web-app"));
        }

        @Test
        public void missingDocumentGetsTheNotFoundPageInTheDefaultTheme() {
            // A fresh session, on an install with no site: nothing gives the request a site.
            cookie = null;
            String page = get("/binary/com.ixrotia.contentmanagement.servlet.ContentDeliveryServlet/files/missing.html", null);
            assertTrue(page, page.startsWith("403") && page.contains("Document Not Found") && page.contains(".epi-error {color: #cc0000"));
            String icon = page.substring(page.indexOf(ROOT) + ROOT.length(), page.indexOf(".gif") + 4);
            assertEquals("/images/icons/icon_status_user_error_sm.gif", icon);
            assertTrue(get(icon, null).startsWith("200 image/gif"));
        }

        @Test
        public void templateDownloaderReturnsAShippedStyleFile() {
            cookie = null;
            get("/console/", null);
            get("/console/c_id.vgn_system_component/a_id.a_login/", "logon=admin&password=secret");
            String file = get("/binary/com.ixrotia.template.servlet.TemplateDownloader?command=c2&templateUID=7a1c0e52b94f4d3a8e6f20c5d1b7a901"
                    + "&styleUID=7a1c0e52b94f4d3a8e6f20c5d1b7a902", null);
            assertEquals("200 application/unknown\n" + LOGIN_JSP, file);
        }

        /** A style's JSP asked for without the portal (JSPAccessFilter), a session id in its path or not. */
        @Test
        public void styleJspAskedForDirectlyIsForbidden() {
            cookie = null;
            String jsp = "/templates/7a1c0e52b94f4d3a8e6f20c5d1b7a901/7a1c0e52b94f4d3a8e6f20c5d1b7a902/login.jsp";
            assertTrue(get(jsp, null).startsWith("403"));
            String withSessionId = get(jsp + ";jsessionid=0123456789abcdef", null);
            assertTrue(withSessionId, withSessionId.startsWith("403"));
        }

        @Test
        public void consoleSignInRefusesAWrongPasswordAndSignsTheAdminInAndOut() {
            cookie = null;
            String signIn = "/console/c_id.vgn_system_component/d_id.d_login/flg_proclgnrq.1/";
            String console = get("/console/", null);
            assertTrue(console, console.startsWith("200") && console.contains("/portal" + signIn));
            assertTrue(get(signIn, null).contains("name=\"password\""));
            String login = "/console/c_id.vgn_system_component/a_id.a_login/";
            assertTrue(get(login, "logon=admin&password=wrong").startsWith("302"));
            String refused = get(signIn, null);
            assertTrue(refused, refused.contains("The logon or password is wrong.") && refused.contains("name=\"password\"")
                    && refused.contains("<h1>Sign in to the console</h1>") && refused.contains("src=\"/portal/admin/images/icons/icon_status_user_error_sm.gif\""));
            assertTrue(get("/admin/images/icons/icon_status_user_error_sm.gif", null).startsWith("200 image/gif"));
            get(login, "logon=admin&password=secret");
            String signedIn = get("/console/", null);
            assertTrue(signedIn, signedIn.startsWith("200") && signedIn.contains("c_id.vgn_system_component/a_id.a_logout/")
                    && signedIn.contains("<h1>Signed in to the console</h1>"));
            assertTrue(get("/console/c_id.vgn_system_component/a_id.a_logout/", null).startsWith("302"));
            assertTrue(get("/console/", null).contains("/portal" + signIn));
        }

        /**
         * The preview goes through the console's sign-in and request; on the fresh install no portlet
         * exists (no console component makes one yet), so the admin's preview ends in the handler's
         * lookup of the portlet.
         */
        @Test
        public void consolePreviewSendsTheGuestToTheSignInAndLooksUpThePortletForTheAdmin() {
            cookie = null;
            String preview = "/console/portletinvocation/?javax.portlet.tpst=0123456789abcdef0123456789abcdef";
            assertTrue(get(preview, null).contains("/portal/console/c_id.vgn_system_component/d_id.d_login/"));
            get("/console/c_id.vgn_system_component/a_id.a_login/", "logon=admin&password=secret");
            String portlet = get(preview, null);
            assertTrue(portlet, portlet.contains("No portlet with the UID 0123456789abcdef0123456789abcdef"));
        }

        @Test
        public void soapServicesAuthenticateAndListSitesOverHttp() throws Exception {
            Call call = (Call) new Service().createCall();
            call.setTargetEndpointAddress(ROOT + "/services/Authentication");
            call.setOperationName("authenticate");
            assertEquals(Boolean.TRUE, call.invoke(new Object[] {"admin", "secret", "realm1"}));
            assertEquals(Boolean.FALSE, call.invoke(new Object[] {"admin", "wrong", "realm1"}));
            call = (Call) new Service().createCall();
            call.setTargetEndpointAddress(ROOT + "/services/SiteLister");
            call.setOperationName("getAllSites");
            call.registerTypeMapping(SiteInfo.class, new QName("urn:com.garderen.portal.webservices.site", "SiteInfo"),
                    BeanSerializerFactory.class, BeanDeserializerFactory.class);
            // The fresh install holds no end-user site.
            assertEquals(0, ((Object[]) call.invoke(new Object[0])).length);
        }

        @Test
        public void userAndGroupServicesAnswerOverHttp() throws Exception {
            // The first sign-in makes the admin's user.
            cookie = null;
            signIn("/site/", "admin", "secret");
            String ns = "urn:com.garderen.portal.webservices.user";
            Class[] beans = {com.garderen.portal.webservices.user.Query.class, com.garderen.portal.webservices.user.QueryCriteria.class,
                com.garderen.portal.webservices.user.User.class, com.garderen.portal.webservices.user.UserGroup.class,
                com.garderen.portal.webservices.user.Property.class, com.garderen.portal.webservices.user.PropertyType.class};
            com.garderen.portal.webservices.user.QueryCriteria criteria = new com.garderen.portal.webservices.user.QueryCriteria();
            criteria.setPropertyID("username");
            criteria.setOperator("equals");
            criteria.setValue("admin");
            com.garderen.portal.webservices.user.Query query = new com.garderen.portal.webservices.user.Query();
            query.setQueryCriteria(new com.garderen.portal.webservices.user.QueryCriteria[] {criteria});
            query.setPropertiesToReturn(new String[] {"username"});
            query.setSortAscending(true);
            query.setPageSize(10);
            query.setNumPages(1);
            Object[][] calls = {{"UserManager", "getUsers", query}, {"UserGroupManager", "getPropertyTypesForUserGroup", null}};
            Object[] answers = new Object[2];
            for (int i = 0; i < calls.length; i++) {
                Call call = (Call) new Service().createCall();
                call.setTargetEndpointAddress(ROOT + "/services/" + calls[i][0]);
                call.setOperationName(new QName(ns, (String) calls[i][1]));
                for (int j = 0; j < beans.length; j++) {
                    QName type = new QName(ns, beans[j].getSimpleName());
                    call.registerTypeMapping(beans[j], type, new BeanSerializerFactory(beans[j], type), new BeanDeserializerFactory(beans[j], type));
                }
                if (calls[i][2] != null)
                    call.addParameter("query", new QName(ns, "Query"), javax.xml.rpc.ParameterMode.IN);
                call.setReturnType(org.apache.axis.encoding.XMLType.SOAP_ARRAY, Object[].class);
                answers[i] = call.invoke(calls[i][2] == null ? new Object[0] : new Object[] {calls[i][2]});
            }
            com.garderen.portal.webservices.user.User admin = (com.garderen.portal.webservices.user.User) ((Object[]) answers[0])[0];
            assertEquals("admin", admin.getProperties()[0].getValue());
            java.util.List ids = new java.util.ArrayList();
            for (Object type : (Object[]) answers[1])
                ids.add(((com.garderen.portal.webservices.user.PropertyType) type).getId());
            assertTrue(ids.toString(), ids.contains("title"));
        }

        /**
         * The healthcare code's settings as the container's JVM holds them (jetty-maven-plugin's system
         * properties): the clinical services' folder, the JNDI name of the portal's DataSource and the
         * logging configuration, each of the install copy that it serves.
         */
        @Test
        public void containerHoldsTheHealthcareSettingsOfItsInstall() throws Exception {
            String jvm = null;
            for (String line : jcmd("-l").split("\n"))
                if (line.contains(" jetty:run ") && line.contains("installdir.path=" + install.getAbsolutePath()))
                    jvm = line.substring(0, line.indexOf(' '));
            String properties = jcmd(jvm, "VM.system_properties");
            String config = install.getAbsolutePath() + "/config";
            assertTrue(properties, properties.contains("\nhorizonwp.config=" + config + "\n"));
            assertTrue(properties, properties.contains("\numa.datasourcename=jdbc/portal\n"));
            assertTrue(properties, properties.contains("\njava.util.logging.config.file=" + config + "/hef-logging.properties\n"));
        }

    }

    private static String jcmd(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "jcmd";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = process.getInputStream().read(buffer)) != -1;)
            out.write(buffer, 0, n);
        process.waitFor();
        return out.toString("UTF-8");
    }
}
