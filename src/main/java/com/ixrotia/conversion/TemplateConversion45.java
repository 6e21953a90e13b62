/*
 * Removes orphaned archive rows as an upgrade step. upgrade first deletes TemplateArchives rows
 * whose templateID matches no Templates id. It then deletes StyleArchives rows whose styleID
 * matches no Styles id. Each delete uses its own connection from the "template" pool. The second
 * delete runs only after the first reports success, and a SQLException from either is logged
 * inside its method and makes upgrade return false.
 */
package com.ixrotia.conversion;

import com.ixrotia.common.DBManagerUtils;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class TemplateConversion45 implements Upgradable
{
    /**
     * The logger's class is resolved once through classForName and cached in the static
     * conversionClass field.
     */
    private static final LogWrapper LOG = new LogWrapper( TemplateConversion45.conversionClass == null ? ( conversionClass = classForName("com.ixrotia.conversion.TemplateConversion") ) : TemplateConversion45.conversionClass
                                                            , "com.ixrotia.conversion");

    public TemplateConversion45()
    {
    }

    public void setParameter(String name, String value) 
    {
    }

    public boolean upgrade(String to,String from)
    {
        boolean result = false;
        try
        {
            // The && short-circuits, so style archives are cleaned only after the template delete
            // returned true; if either delete throws, the assignment never happens and result
            // stays false.
            result = deleteTemplateArchives()
                  && deleteStyleArchives();
        }
        catch(SQLException sqlEx)
        {
        }
        return result;
    }

    private boolean deleteTemplateArchives() throws SQLException
    {
        boolean result = false;
        String sql = "DELETE from TemplateArchives where templateID NOT IN (SELECT id from Templates)";
        Connection dbConnection = null;
        Statement stmt = null;
        try
        {
            dbConnection = UpgradeUtils.getSpecificConnection("template");
            stmt = dbConnection.createStatement();
            stmt.executeUpdate( sql );
            // Set only when executeUpdate did not throw, so the method either returns true or
            // throws; it never returns false.
            result = true;
        }
        catch (SQLException sqlEx)
        {
            LOG.error("TemplateConversion45.deleteTemplateArchives failed", sqlEx);
            throw sqlEx;
        }
        finally
        {
            // Closing in finally releases the statement and connection on success and on failure
            // alike.
            DBManagerUtils.closeStatement(stmt);
            DBManagerUtils.closeDBConnection(dbConnection);
        }

        return result;
    }

    private boolean deleteStyleArchives() throws SQLException
    {
        boolean result = false;
        String sql = "DELETE from StyleArchives where styleID NOT IN (SELECT id from Styles)";
        Connection dbConnection = null;
        Statement stmt = null;
        try
        {
            dbConnection = UpgradeUtils.getSpecificConnection("template");
            stmt = dbConnection.createStatement();
            stmt.executeUpdate( sql );
            result = true;
        }
        catch (SQLException sqlEx)
        {
            LOG.error("TemplateConversion45.deleteStyleArchives failed", sqlEx);
            throw sqlEx;
        }
        finally
        {
            DBManagerUtils.closeStatement(stmt);
            DBManagerUtils.closeDBConnection(dbConnection);
        }

        return result;
    }


    static Class conversionClass;

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
