package com.ixrotia.conversion;

import static org.junit.Assert.assertFalse;

import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.users.PortalInstallFixture;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The metastore upgrade, on an in-memory HSQLDB database that keeps the Folders table's case.
 */
public class MetastoreConversionTest {

    @Test
    public void folderStepDropsThePathIndexOnADatabaseWithoutTheTableDotIndexForm() throws Exception {
        PortalInstallFixture.start();
        Map configs = new HashMap();
        configs.put("default", new ConnectionConfig("jdbc:hsqldb:mem:metastore", "org.hsqldb.jdbcDriver", "sa", ""));
        new ConversionManager(configs);
        Connection db = DriverManager.getConnection("jdbc:hsqldb:mem:metastore", "sa", "");
        db.createStatement().executeUpdate("CREATE TABLE \"Folders\" (id INTEGER, name VARCHAR(32), path VARCHAR(255))");
        db.createStatement().executeUpdate("CREATE INDEX folders_path ON \"Folders\" (path)");

        Method step = MetastoreConversion.class.getDeclaredMethod("modifyFolderPathAndName");
        step.setAccessible(true);
        step.invoke(new MetastoreConversion());

        assertFalse("the index on path was not dropped", db.getMetaData().getIndexInfo(null, null, "Folders", false, false).next());
    }
}
