package com.ixrotia.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.jdbc.ConnectionPoolManager;

import java.io.File;
import java.sql.Connection;

import org.junit.Test;

/**
 * Starts the system outside a container from the shipped install folder, as VAPBootstrappingTool
 * does.
 */
public class SystemManagerTest {

    @Test
    public void startedSystemServesPropertiesAndTheDefaultPool() throws Exception {
        System.setProperty("com.garderen.portal.installdir.path", new File("install").getAbsolutePath());
        SystemManager.startSystemInitialization();

        PortalSystem system = (PortalSystem) new PortalInitialContext().lookup(PortalSystem.CONTEXT_URI);
        assertEquals("org.hsqldb.jdbcDriver", system.getProperties().getProperty("default.db.driver"));
        // ${...} in properties.txt is expanded from the install folder.
        assertEquals("jdbc:hsqldb:file:" + new File("install").getAbsolutePath() + "/db/portal",
                     system.getProperties().getProperty("default.db.url"));

        Connection connection = ConnectionPoolManager.getDefaultPool().getConnection();
        try {
            assertTrue(connection.getMetaData().getDatabaseProductName().startsWith("HSQL"));
        } finally {
            connection.close();
        }
    }
}
