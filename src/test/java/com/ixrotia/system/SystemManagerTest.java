package com.ixrotia.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garderen.portal.config.PortalSystem;
import com.garderen.portal.naming.PortalInitialContext;
import com.ixrotia.jdbc.ConnectionPoolManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.util.Iterator;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the system outside a container from a copy of the install folder, as VAPBootstrappingTool
 * does.
 */
public class SystemManagerTest {

    /** A setting that names a value of encrypted.properties, and two that name each other. */
    @BeforeClass
    public static void addSettingsThatReferToOthers() throws Exception {
        File config = new File(PortalInstallFixture.start(), "config");
        Files.write(new File(config, "properties.txt").toPath(), "\ntest.password=${test.secret}\ntest.first=${test.second}/opt\ntest.second=${test.first}\n".getBytes("UTF-8"),
                StandardOpenOption.APPEND);
        Files.write(new File(config, "encrypted.properties").toPath(), "test.secret=s3cret\n".getBytes("UTF-8"));
    }

    /**
     * ${...} is expanded once the encrypted values are in, and settings that name each other are
     * expanded with the loop left empty, instead of failing the start.
     */
    @Test
    public void settingsReferToEncryptedValuesAndToEachOther() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        Properties properties = ((PortalSystem) new PortalInitialContext().lookup(PortalSystem.CONTEXT_URI)).getProperties();
        assertEquals("s3cret", properties.getProperty("test.password"));
        assertFalse(properties.getProperty("test.first").contains("${"));
    }

    @Test
    public void startedSystemServesPropertiesAndTheDefaultPool() throws Exception {
        PortalInstallFixture.installTables();
        File install = PortalInstallFixture.start();
        SystemManager.startSystemInitialization();

        PortalSystem system = (PortalSystem) new PortalInitialContext().lookup(PortalSystem.CONTEXT_URI);
        assertEquals("org.hsqldb.jdbcDriver", system.getProperties().getProperty("default.db.driver"));
        // ${...} in properties.txt is expanded from the install folder.
        assertTrue(system.getProperties().getProperty("default.db.url")
                .startsWith("jdbc:hsqldb:file:" + install.getAbsolutePath() + "/db/portal"));

        Connection connection = ConnectionPoolManager.getDefaultPool().getConnection();
        try {
            assertTrue(connection.getMetaData().getDatabaseProductName().startsWith("HSQL"));
        } finally {
            connection.close();
        }
    }

    /**
     * Everything that PortalRepresentative starts starts without a naming failure (which
     * waitForInitialization would throw), and after shutdownSystem no thread but this one keeps
     * the JVM running.
     */
    @Test
    public void systemCompletesItsInitializationAndShutsDown() throws Exception {
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        SystemManager manager = SystemManager.getSystemManager();
        manager.waitForInitialization();
        assertTrue(manager.isFullyInitialized());

        manager.shutdownSystem();
        for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
            Thread thread = (Thread) i.next();
            if (thread != Thread.currentThread() && !thread.isDaemon()) {
                thread.join(10000);
                assertFalse(thread.getName() + " still runs", thread.isAlive());
            }
        }
    }
}
