/*
 * Points the install directory, the user manager type and the output file at temporary values
 * through system properties, and runs the generator's SQL mode with "pool2" as the typed-in pool
 * name. The previous property values are put back whatever happens. The written XML is then
 * unmarshalled with JAXB and checked field by field. It is marshalled again to compare text,
 * validated, and finally shown to fail validation once a data source loses its type.
 */
package com.ixrotia.user.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrotia.entity.implementations.datasource.jaxbclasses.ConfigProperty;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSource;
import com.ixrotia.entity.implementations.datasource.jaxbclasses.DataSources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.ValidationException;

import org.junit.Test;

/**
 * user_manager_config's SQL mode: the example data source configuration, with the connection pool
 * that was typed in, written as entity_datasource.xml.
 */
public class DataSourceConfigGeneratorTest {

    /**
     * Package of the generated binding classes, used as the JAXB context path.
     */
    private static final String BINDING = "com.ixrotia.entity.implementations.datasource.jaxbclasses";

    @Test
    public void writesAConfigurationThatReadsBackTheSame() throws Exception {
        // An installation whose config folder holds only the shipped SQL example.
        Path install = Files.createTempDirectory("install");
        // Only the SQL example is copied, so the generator finds nothing else in the example
        // folder.
        Path examples = Files.createDirectories(install.resolve("config/examples/datasource"));
        Files.copy(new File("install/config/examples/datasource/entity_datasource_sql.xml").toPath(),
            examples.resolve("entity_datasource_sql.xml"));
        File written = File.createTempFile("entity_datasource", ".xml");
        // setProperty returns the previous value, or null if there was none; each one is kept so
        // restore can put it back in the finally block.
        String installDir = System.setProperty("com.garderen.portal.installdir.path", install.toString());
        String umType = System.setProperty("usermanager.default.type", "com.ixrotia.users.sqlusermanager.SQLUserManager");
        String target = System.setProperty("entity_datasource.definition.file", written.getPath());
        try {
            // The input stream supplies the pool name as one typed line; the prompts go to a
            // StringWriter that is never read.
            DataSourceConfigGenerator generator = new DataSourceConfigGenerator(
                new ByteArrayInputStream("pool2\n".getBytes()), new PrintWriter(new StringWriter()));
            assertTrue(generator.generateSQLMode());
        } finally {
            restore("com.garderen.portal.installdir.path", installDir);
            restore("usermanager.default.type", umType);
            restore("entity_datasource.definition.file", target);
        }

        JAXBContext context = JAXBContext.newInstance(BINDING);
        DataSources read = (DataSources) context.createUnmarshaller().unmarshal(written);
        DataSource sql = (DataSource) read.getDataSource().get(0);
        assertEquals("vgn:datasource.sql", sql.getId());
        ConfigProperty pool = (ConfigProperty) sql.getConfigProperties().getConfigProperty().get(0);
        // Key and first value joined as "connectionpool=pool2", so one assertion checks both.
        assertEquals("connectionpool=pool2", pool.getKey() + "=" + pool.getValue().get(0));
        assertEquals(2, read.getEntityTypeMappings().getEntityTypeMapping().size());

        // With formatted output and the same schema location, re-marshalling the unmarshalled tree
        // must reproduce the written file exactly, which checks that the generator's output
        // matches this JAXB rendering.
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty("jaxb.formatted.output", Boolean.TRUE);
        marshaller.setProperty("jaxb.noNamespaceSchemaLocation", "schema/entity_datasource.xsd");
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        marshaller.marshal(read, again);
        assertEquals(new String(Files.readAllBytes(written.toPath()), "UTF-8"), again.toString("UTF-8"));
        // The validator returns true for a valid tree; on an invalid one it throws
        // ValidationException, which the next block expects.
        assertTrue(context.createValidator().validate(read));

        // A data source without its required type is refused by validation.
        sql.setType(null);
        try {
            context.createValidator().validate(read);
            fail("a data source without a type passed validation");
        } catch (ValidationException expected) {
        }
        written.delete();
    }

    /**
     * Puts back a saved value, or removes the key when it had none before the test.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
