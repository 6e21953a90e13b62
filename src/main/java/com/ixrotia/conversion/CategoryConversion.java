/*
 * Seeds the Categories table in the "default.db" database with a fixed tree of five default
 * categories, but only when the table is empty. Each row's ID is an MD5 hex digest of its path,
 * and its parent column holds the digest of the parent's path, so rows link to each other by
 * hashing paths rather than by generated keys. upgrade ignores its version arguments and passes
 * upgradeTo4_0's result straight through; main runs it standalone with logging echoed.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.ByteUtils;
import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Populates the Categories table with the default categories.
 */
public class CategoryConversion
implements Upgradable
{
    private static final LogWrapper LOG = new LogWrapper(CategoryConversion.class, "com.ixrotia.conversion");

    /**
     * Each entry is name, parent path, own path, description; an empty parent or description is
     * stored as SQL NULL. A parent path must equal another entry's path exactly, because the
     * parent ID is the hash of that string.
     */
    String[][] categories = new String[][] {
        {"/", "", "/", "The root category"},
        {"com", "/", "/com", ""},
        {"vignette", "/com", "/com/ixrotia", ""},
        {"uid", "/com/ixrotia", "/com/ixrotia/uid", ""},
        {"settings", "/com/ixrotia", "/com/ixrotia/settings", ""}
    };

    public void setParameter( String name, String val )
    {
    }

    public boolean upgrade( String toVersion, String fromVersion )
    throws UpgradeException
    {
        if (upgradeTo4_0())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean upgradeTo4_0()
    {
        LOG.info("[Conversion] CategoryConverter.upgradeTo4_0 Beginning upgrade...");
        boolean success = false;
        Connection dbConnection = null;

        Statement s = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        String sqlCategoryCount = "SELECT COUNT(*) FROM Categories";
        String sqlInsert = "INSERT INTO Categories VALUES (?, ?, ?, ?, ?)";

        // -1 means no count was read; if the COUNT query returns no row, rowCount stays -1 and the
        // else branch treats the table as already populated.
        int rowCount = -1;
        try
        {
            dbConnection = DBManagerUtils.getDBConnection("default.db");

            s = dbConnection.createStatement();

            rs = s.executeQuery(sqlCategoryCount);
            if (rs.next())
                rowCount = rs.getInt(1);

            rs.close();
            s.close();

            // Any existing row, even one unrelated to these defaults, skips the whole seeding.
            if (rowCount == 0)
            {
                ps = dbConnection.prepareStatement(sqlInsert);

                for (int i=0; i<categories.length; i++)
                {
                    String[] categoryData = categories[i];
                    String category = categoryData[0];
                    String parent = categoryData[1];
                    String path = categoryData[2];
                    String description = categoryData[3];

                    // For example, the "com" row gets the hash of "/com" as its ID and the hash of
                    // "/" as its parent, which is the root row's ID.
                    ps.setString(1, generateUID(path));
                    ps.setString(2, category);
                    if (parent.equals("")) {
                        ps.setNull(3, Types.VARCHAR);
                    } else {
                        ps.setString(3, generateUID(parent));
                    }
                    // The fourth column is always the literal "Categories".
                    ps.setString(4, "Categories");
                    if (description.equals("")) {
                        ps.setNull(5, Types.VARCHAR);
                    } else {
                        ps.setString(5, description);
                    }
                    LOG.info(new StringBuffer().append("CategoryConversion.upgradeTo4_0 Inserting ").append(path).toString());
                    
                    try {
                        // SQLState 23000 (integrity constraint violation) is ignored, so a row
                        // that already exists is skipped and the loop continues; any other
                        // SQLException is rethrown to the outer catch, and no later rows are
                        // attempted.
                        ps.executeUpdate();
                    } catch (SQLException sqle) {
                    
                        // Integrity constraint violation, aka the categories already exist
                        if (sqle.getSQLState().equals("23000")) {
                            
                        } else {
                            throw sqle;
                            
                        }
                        
                    }
                    
                }
                success = true;
            }
            else
            {
                LOG.info("CategoryConversion.upgradeTo4_0 Category table already populated.");
                success = true;
            }
        }
        catch (SQLException e)
        {
            LOG.error("CategoryConversion.upgradeTo4_0 conversion failed.", e);
            success = false;
        }
        finally
        {
            // rs and s were already closed after the count, and closing a closed JDBC object again
            // is a no-op; when an early failure leaves one of them null, the resulting
            // NullPointerException is swallowed by the catch.
            try { rs.close(); } catch (Exception e) {}
            try { ps.close(); } catch (Exception e) {}
            try { s.close(); } catch (Exception e) {}
            if (dbConnection != null) try { dbConnection.close(); } catch (Exception e) {}
        }

        return success;
    }


    /**
     * Generate an md5 hashing that acts as a unique category ID.
     */
    public static String generateUID(String path) {
        // getBytes uses the platform default charset, so a non-ASCII path could hash differently
        // on JVMs with different defaults; the ASCII paths used here give the same bytes
        // everywhere.
        byte[] pathBytes = path.getBytes();
        // The MD5 digest of the path bytes is returned as a hex string, which is the same value
        // the insert uses for both ID and parent columns.
        return ByteUtils.byteArrayToHexString(ByteUtils.calcMD5(pathBytes, pathBytes.length));
    }
    

    public static void main(String argv[])
    throws Exception
    {
        // show status on std out
        CategoryConversion converter = new CategoryConversion();
        LogConfiguration.getInstance().setEcho(true);
        boolean success = converter.upgrade("4.0", "3.5");
        if (success)
        {
            LOG.info("CategoryConversion.main Conversion completed successfully.");
        }
        else
        {
            LOG.info("CategoryConversion.main Conversion failed.");
        }

        LOG.info("CategoryConversion.main Waiting for database threads to terminate...");
        // A five-second pause before main exits, as the log line says, for database threads to
        // wind down.
        try { Thread.sleep(5000); }
        catch (InterruptedException intex) {}

        LOG.info("CategoryConversion.main Exiting.");
    }

}
