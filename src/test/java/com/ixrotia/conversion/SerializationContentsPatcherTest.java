package com.ixrotia.conversion;

import static org.junit.Assert.assertEquals;

import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.users.PortalInstallFixture;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Patches the serial version UID of the objects stored in the metastore's DocumentContents, in an
 * in-memory HSQLDB database given to the upgrade as its default connection.
 */
public class SerializationContentsPatcherTest {

    @Test
    public void targetTypeAllPatchesEveryClass() throws Exception {
        PortalInstallFixture.start();
        Map configs = new HashMap();
        configs.put("default", new ConnectionConfig("jdbc:hsqldb:mem:patcher", "org.hsqldb.jdbcDriver", "sa", ""));
        new ConversionManager(configs);
        Connection connection = DriverManager.getConnection("jdbc:hsqldb:mem:patcher", "sa", "");
        connection.createStatement().executeUpdate("CREATE TABLE DocumentContents (id INTEGER, contents VARBINARY(1000))");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new Date(0));
        out.close();
        PreparedStatement insert = connection.prepareStatement("INSERT INTO DocumentContents VALUES (7, ?)");
        insert.setBytes(1, bytes.toByteArray());
        insert.executeUpdate();

        new SerializationContentsPatcher(new String[] {"targetType", "all"}).upgrade();

        ResultSet rows = connection.createStatement().executeQuery("SELECT contents FROM DocumentContents");
        rows.next();
        DataInputStream in = new DataInputStream(rows.getBinaryStream(1));
        in.readInt(); // magic and version
        in.readShort(); // object and class description markers
        assertEquals("java.util.Date", in.readUTF());
        assertEquals(1L, in.readLong());
    }
}
