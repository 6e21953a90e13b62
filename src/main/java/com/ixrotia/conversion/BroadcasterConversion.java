/*
 * Deletes every row of the Broadcasts table in the "broadcaster" database as an upgrade step,
 * ignoring both version arguments. upgrade delegates to removeAllBroadCasts, which opens the
 * connection, runs the DELETE and reports any failure as false instead of throwing; upgrade then
 * logs the outcome and returns it. main runs the same step from the command line with log echo
 * turned on.
 */
package com.ixrotia.conversion;

import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class BroadcasterConversion
implements Upgradable
{
    private static final LogWrapper LOG = new LogWrapper(BroadcasterConversion.class, "com.ixrotia.conversion");

    /**
     * Removes all existing broadcasts from the broadcaster database.
     * 
     * @param targetVersion ignored
     * @param currentVersion ignored
     * @return boolean indicating whether the upgrade was a success
     */

    public boolean upgrade( String targetVersion, String currentVersion )
            throws UpgradeException
    {
        boolean isSuccess = true;
        
        isSuccess = removeAllBroadCasts();

        if (isSuccess) 
            LOG.info("[BroadcasterConversion] Conversion completed successfully.");
        else
            LOG.info("[BroadcasterConversion] Conversion failed.");
        
        return isSuccess;
    }
    
    
    private boolean removeAllBroadCasts()
    {
        Connection dbConnection = null;
        Statement stmt = null;
        boolean isSuccess = true;
        // There is no WHERE clause, so every broadcast row is removed regardless of its content.
        String SQLDelete = "DELETE FROM Broadcasts";
        
        try
        {
        	dbConnection = UpgradeUtils.getSpecificConnection("broadcaster");
        	stmt = dbConnection.createStatement();
		    
              LOG.info("[BroadcasterConversion] Removing all old Broadcasts from the system...");
		    stmt.executeUpdate(SQLDelete);
		}
		catch (SQLException e)
		{
		    // An SQLException from opening the connection, creating the statement or running the
		    // delete all lands here and becomes a false return.
		    LOG.error("BroadcasterConversion.removeAllBroadCasts failed" , e);
		    isSuccess = false;
		}
        finally
        {
            // The statement is closed before its connection, and close failures are swallowed so
            // they cannot change the result already decided.
            if (stmt != null) try { stmt.close(); } catch (SQLException e) { }
            if (dbConnection != null) try { dbConnection.close(); } catch (SQLException e) { }
        }

        return isSuccess;
    }

   
   public static void main(String argv[])
   throws Exception
   {
       // show status on std out
       BroadcasterConversion converter = new BroadcasterConversion();
       LogConfiguration.getInstance().setEcho(true);
       // upgrade never reads the version strings, so these values have no effect on what runs.
       boolean success = converter.upgrade("4.0", "3.5");
       if (success)
       {
           LOG.info("[BroadcasterConversion] Conversion completed successfully.");
       }
       else
       {
           LOG.info("[BroadcasterConversion] Conversion failed.");
       }

       LOG.info("BroadcasterConversion.main Waiting for database threads to terminate...");
       // A fixed five-second pause before main returns, giving database threads time to finish as
       // the log line says.
       try { Thread.currentThread().sleep(5000); }
       catch (InterruptedException intex) {}

       LOG.info("BroadcasterConversion.main Exiting.");
   }

    public void setParameter( String name, String val )
    {}
}
