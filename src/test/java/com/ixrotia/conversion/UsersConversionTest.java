package com.ixrotia.conversion;

import static org.junit.Assert.assertEquals;

import com.ixrotia.sql.schema.ConnectionConfig;
import com.ixrotia.sql.schema.conversions.ConversionManager;
import com.ixrotia.users.PortalInstallFixture;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Copies the users' credentials into Accounts as an upgrade does, with the users and the
 * accounts in two in-memory HSQLDB databases (so row by row).
 */
public class UsersConversionTest {

    @Test
    public void rerunAddsNoAccountTwice() throws Exception {
        PortalInstallFixture.start();
        Map configs = new HashMap();
        configs.put("default", new ConnectionConfig("jdbc:hsqldb:mem:accounts", "org.hsqldb.jdbcDriver", "sa", ""));
        configs.put("sqluser", new ConnectionConfig("jdbc:hsqldb:mem:users", "org.hsqldb.jdbcDriver", "sa", ""));
        new ConversionManager(configs);
        Connection accounts = DriverManager.getConnection("jdbc:hsqldb:mem:accounts", "sa", "");
        Connection users = DriverManager.getConnection("jdbc:hsqldb:mem:users", "sa", "");
        accounts.createStatement().executeUpdate("CREATE TABLE Accounts (user_name VARCHAR(255), password VARCHAR(255))");
        Statement statement = users.createStatement();
        statement.executeUpdate(PortalInstallFixture.USER_TABLES[0]);
        statement.executeUpdate("INSERT INTO Users (user_id, user_name, password) VALUES (1, 'ann', 'a1')");
        statement.executeUpdate("INSERT INTO Users (user_id, user_name, password) VALUES (2, 'bob', 'b2')");

        UsersConversion conversion = new UsersConversion();
        conversion.convertUsers();
        conversion.convertUsers();

        ResultSet rows = accounts.createStatement().executeQuery("SELECT COUNT(*) FROM Accounts");
        rows.next();
        assertEquals(2, rows.getInt(1));
        rows = users.createStatement().executeQuery("SELECT COUNT(*) FROM Users WHERE unique_id = '2'");
        rows.next();
        assertEquals(1, rows.getInt(1));
    }
}
