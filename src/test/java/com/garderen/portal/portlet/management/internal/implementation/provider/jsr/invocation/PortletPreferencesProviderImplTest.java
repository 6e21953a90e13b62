/*
 * Checks that a user's preferences for one portlet, set and stored through the provider, survive
 * into the database. The test prepares an installation and its tables and creates the portlet's
 * own preferences before any user preferences are made. provider() builds a new provider for user1
 * and portlet1 on each call: the first reads a default, sets two values and stores them; the
 * second reads them back. Finally the JsrPreferences rows are queried directly to see the stored
 * values in their stored order.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.invocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.garderen.portal.portlet.external.PortletMode;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.jsrcontainer.external.PortletPreferencesProvider;
import com.garderen.portal.portlet.management.external.invocationspi.PreferenceScope;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PortletPreferences;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferenceEntity;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.preferences.PreferencesSystemFactory;
import com.ixrotia.jdbc.ConnectionPool;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.sql.tools.TableInstaller;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * A user's preferences of one portlet set and stored through the provider that the container
 * uses, then read back by a new provider and found in the database's JsrPreferences table.
 */
public class PortletPreferencesProviderImplTest {

    /**
     * Each call builds a new provider over the preferences of the entity for user1 and portlet1,
     * in user scope and view mode.
     */
    private static PortletPreferencesProvider provider() throws Exception {
        PreferenceEntity entity = new PreferenceEntity();
        entity.putProperty(PreferenceScope.USER, "user1");
        entity.putProperty(PreferenceScope.PORTLET, "portlet1");
        // No preference is declared in the descriptor, so what is read was stored.
        PortletDescriptor descriptor = (PortletDescriptor) Proxy.newProxyInstance(PortletDescriptor.class.getClassLoader(),
            new Class[] {PortletDescriptor.class}, (proxy, method, args) -> null);
        return new PortletPreferencesProviderImpl(new PortletPreferences(descriptor,
            PreferencesSystemFactory.getInstance().getPreferencesSystem().getOrCreatePreferences(entity)),
            PreferenceScope.USER, PortletMode.VIEW);
    }

    @Test
    public void storedPreferencesReloadFromTheDatabase() throws Exception {
        File install = PortalInstallFixture.start();
        // Creates the tables from the installation's setup file in the file-based HSQLDB database
        // under the install directory; the installer's output is discarded.
        new TableInstaller("org.hsqldb.jdbcDriver", "jdbc:hsqldb:file:" + install.getAbsolutePath() + "/db/portal", "sa", "",
            new File(install, "system/dbSetup/tables.xml").getPath()).createTables(new PrintWriter(new StringWriter()));
        // As when the portlet is created: its own preferences, the parent of each user's.
        PreferencesSystemFactory.getInstance().getPreferencesSystem().createPreferences("portlet1", null);

        PortletPreferencesProvider provider = provider();
        // Nothing is stored yet, so the default array passed in comes back.
        assertArrayEquals(new String[] {"none"}, provider.getValues("color", new String[] {"none"}));
        provider.setValues("color", new String[] {"blue", "green"});
        // The database query below depends on the values written by this store().
        provider.store();

        // A fresh provider with a null default must return both stored values in the order they
        // were set.
        assertArrayEquals(new String[] {"blue", "green"}, provider().getValues("color", null));
        ConnectionPool pool = ConnectionPoolManager.getDefaultPool();
        Connection connection = pool.getConnection();
        try {
            ResultSet rows = connection.createStatement().executeQuery(
                "SELECT preference_value FROM JsrPreferences WHERE preference_key = 'color' ORDER BY preference_order");
            StringBuffer values = new StringBuffer();
            while (rows.next()) values.append(new String(rows.getBytes(1), "UTF-8")).append(' ');
            // Each value is followed by a space, hence the trailing space.
            assertEquals("blue green ", values.toString());
        } finally {
            // The connection goes back to the pool even when the assertion fails.
            pool.returnConnection(connection);
        }
    }
}
