package com.garderen.portal.website.internal;

import static com.garderen.portal.website.internal.PortalWebAppTest.call;
import static com.garderen.portal.website.internal.PortalWebAppTest.signIn;
import static org.junit.Assert.assertEquals;

import com.nortafen.hef.portal.HealthcareInJetty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * jdbc/portal, the DataSource of the healthcare code's usage records, is the database that the
 * install's config/properties.txt names: in PortalWebAppTest's container, the HSQLDB server of the
 * test's JVM, from which a clinician's sign-in row is read back.
 */
public class PortalDataSourceInJetty {

    @Test
    public void clinicianSignInIsRecordedInTheInstallsDatabase() throws Exception {
        call(HealthcareInJetty.class, "clinic", null);
        PortalWebAppTest.cookie = null;
        // The usage handler writes a record when the next one comes.
        signIn("/site/clinic25.example.org/", "lberg", "secret2");
        signIn("/site/clinic25.example.org/", "lberg", "secret2");
        Connection connection = DriverManager.getConnection(PortalWebAppTest.databaseUrl, "sa", "");
        try {
            PreparedStatement select = connection.prepareStatement("SELECT userrole FROM UtilLogRecord WHERE event = ? AND userid = ?");
            select.setString(1, "Sign-In");
            select.setString(2, "lberg");
            String role = null;
            for (long deadline = System.currentTimeMillis() + 20000; role == null && System.currentTimeMillis() < deadline; Thread.sleep(500)) {
                ResultSet rows = select.executeQuery();
                role = rows.next() ? rows.getString(1) : null;
            }
            assertEquals("nurse", role);
        } finally {
            connection.close();
        }
    }
}
