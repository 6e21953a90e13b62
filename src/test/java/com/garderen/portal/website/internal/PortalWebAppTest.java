package com.garderen.portal.website.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the portal web application in its servlet container (the README's `mvn jetty:run`, on a
 * copy of the install folder whose database has the portal's tables) and sends it requests from
 * an HTTP client on localhost.
 */
public class PortalWebAppTest {

    private static final String ROOT = "http://localhost:18080/portal";

    private static Process container;

    @BeforeClass
    public static void startContainer() throws Exception {
        File install = PortalInstallFixture.start();
        PortalInstallFixture.installTables();
        // The container's JVM opens the database next: this one lets go of it.
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + new File(install, "db/portal").getAbsolutePath(), "sa", "");
        connection.createStatement().execute("SHUTDOWN");
        connection.close();

        container = new ProcessBuilder("mvn", "-B", "jetty:run", "-Dmaven.main.skip=true", "-Dmaven.test.skip=true",
                "-Dcom.garderen.portal.installdir.path=" + install.getAbsolutePath())
                .redirectErrorStream(true).redirectOutput(new File("target/jetty-test.log")).start();
        // Once the container answers, the starting page is served until the system is up.
        long deadline = System.currentTimeMillis() + 300000;
        while (get("/site/").length() == 0 && System.currentTimeMillis() < deadline)
            Thread.sleep(1000);
        while (get("/site/").contains("is starting") && System.currentTimeMillis() < deadline)
            Thread.sleep(1000);
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        if (container != null) {
            container.destroy();
            container.waitFor();
        }
    }

    private static String get(String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ROOT + path).openConnection();
            connection.setInstanceFollowRedirects(false);
            InputStream in = (connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1;)
                body.write(buffer, 0, n);
            return connection.getResponseCode() + " " + connection.getContentType() + "\n" + body.toString("UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void pageRequestMeetsTheLicenceCheck() {
        // No licence is installed: the page request is sent to the unavailable page.
        String page = get("/site/");
        assertTrue(page, page.contains("/portal/system_unavailable.jsp"));
        assertTrue(get("/system_unavailable.jsp").startsWith("200"));
    }

    @Test
    public void cssServletServesTheThemeCss() {
        String css = get("/css/");
        assertTrue(css, css.startsWith("200 text/css"));
        assertTrue(css, css.contains("a:link"));
    }

    @Test
    public void consoleSendsTheGuestToItsSignIn() {
        String console = get("/console/");
        assertEquals(console, 0, console.indexOf("200"));
        assertTrue(console, console.contains("c_id.vgn_system_component/d_id.d_login"));
    }
}
