/*
 * Copies an old-format entity_management.xml resource into the config folder of a fixture install
 * and appends a user metastore property to properties.txt. It then runs FileUpgrader's main on
 * that folder. The rewritten files are checked by substring: the manager class and its config file
 * attribute, the declaration of that attribute, a kept alias, a dropped field, data field mappings
 * in the new entity_datasource.xml, and the new default user manager in properties.txt.
 */
package com.garderen.portal.conversion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixrotia.users.PortalInstallFixture;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

/**
 * Upgrades an old-format entity_management.xml (internal DTD, legacy entity managers) and the SQL
 * user settings of an install folder to the data source entity manager.
 */
public class FileUpgraderTest {

    @Test
    public void oldEntityManagementBecomesDataSourceConfiguration() throws Exception {
        // The fixture returns the install folder.
        File dir = PortalInstallFixture.start();
        File config = new File(dir, "config");
        try (InputStream in = getClass().getResourceAsStream("entity_management_old.xml")) {
            Files.copy(in, new File(config, "entity_management.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The leading newline keeps the property from joining the file's last line; "nickname"
        // then appears as a mapped field of entity_datasource.xml.
        Files.write(new File(config, "properties.txt").toPath(),
                "\nentity_management.user.metastore_properties=primary_site_id, nickname\n".getBytes("UTF-8"), StandardOpenOption.APPEND);

        // Arguments: the install folder and the path of its system/vfn.dat.
        FileUpgrader.main(new String[] {dir.getPath(), new File(dir, "system/vfn.dat").getPath()});

        String entities = read(new File(config, "entity_management.xml"));
        assertTrue(entities.contains("classname=\"com.ixrotia.entity.implementations.datasource.DataSourceEntityManager\" config-file=\"entity_datasource.xml\""));
        assertTrue(entities.contains("<!ATTLIST entity-manager config-file CDATA #IMPLIED>"));
        assertTrue(entities.contains("alias=\"sort_by_logon\""));
        assertFalse(entities.contains("fax_phone"));
        String dataSources = read(new File(config, "entity_datasource.xml"));
        assertTrue(dataSources.contains("property-id=\"username\" data-field-name=\"user_name\""));
        assertTrue(dataSources.contains("property-id=\"nickname\" data-field-name=\"nickname\""));
        assertTrue(read(new File(config, "properties.txt")).contains("usermanager.default.type=com.ixrotia.users.datasource.DataSourceUserManager"));
    }

    /**
     * Reads a whole file as UTF-8 text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
