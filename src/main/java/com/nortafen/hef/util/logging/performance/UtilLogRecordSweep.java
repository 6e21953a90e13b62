/*
 * Fixes the hour field of the two timestamp columns in UtilLogRecord, one calendar day at a time.
 * main picks the connection settings, either from the default.db system properties or from
 * command-line arguments, and hands them to the constructor. sweep opens a connection through
 * getNewDatabaseConnection, finds the earliest and latest day in the table, and then walks every
 * day between them. For each day it opens an updatable result set, rewrites the affected columns
 * in place and commits before moving to the next day.
 */
package com.nortafen.hef.util.logging.performance;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * Sweeps the UtilLogRecord table day by day and pads single-digit hours in
 * EventStartDtTm and EventEndDtTm with a leading zero.
 */
public class UtilLogRecordSweep
{
    private String m_driver;
    private String m_url;
    private String m_user;
    private String m_pw;
    private SimpleDateFormat shortformat = new SimpleDateFormat("MM/dd/yy");

    public UtilLogRecordSweep(String driver, String url, String user,
            String pw)
    {
        this.m_driver = driver;
        this.m_url = url;
        this.m_user = user;
        this.m_pw = pw;
    }

    public void sweep()
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            con = this.getNewDatabaseConnection(this.m_user,
                    this.m_pw, this.m_url, this.m_driver);
            if (con == null)
            {
                System.out
                        .println("Could not complete conversion...No connection to DB!");
                return;
            }
            // Sorting by the parsed date part of EventStartDtTm puts the earliest day in the first
            // row and the latest day in the last row.
            String query = "SELECT EventStartDtTm,EventEndDtTm FROM UtilLogRecord order by to_date(substr(EventStartDtTm,1,8),'MM/DD/YY')";
            // first() and last() need a scrollable result set
            stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stmt.executeQuery(query);
            String s_begin = "";
            String s_end = "";
            // With no rows, s_begin and s_end stay empty, parse throws, and the catch block
            // reports the failure.
            if (rs.first())
            {
                s_begin = rs.getString(1);
            }
            if (rs.last())
            {
                s_end = rs.getString(1);
            }
            // Closing the statement also closes its result set, so rs is not used again until it
            // is reassigned.
            stmt.close();
            rs = null;
            System.out.println("Staring Date will be: " + s_begin);
            System.out.println("Ending Date will be: " + s_end);
            Calendar bc = Calendar.getInstance();
            bc.setTime(shortformat.parse(s_begin));
            Calendar ec = Calendar.getInstance();
            ec.setTime(shortformat.parse(s_end));
            // The end day is inclusive, because the loop stops only once bc is strictly after ec.
            while (!bc.after(ec))
            {
                // The same MM/dd/yy pattern is used here, so the text matches the first eight
                // characters of EventStartDtTm.
                String s_curdate = shortformat.format(bc.getTime());
                query = "SELECT EventStartDtTm,EventEndDtTm FROM UtilLogRecord where substr(EventStartDtTm,1,8)" + "='" + s_curdate
                        + "'";
                rs = null;
                // CONCUR_UPDATABLE lets updateString and updateRow write the changes back through
                // this result set.
                stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                rs = stmt.executeQuery(query);
                System.out.print("Starting sweep of UtilLogRecord for " + s_curdate);
                String firstPart, secondPart, endPart, hourPart, modPart, dt;
                int cnt = 0;
                int mod = 0;
                while (rs.next())
                {
                    // The flag lets a row be updated once, even when both columns change.
                    boolean updated = false;
                    for (int i = 1; i <= 2; i++)
                    {
                        dt = rs.getString(i);
                        // Values with no space, or with a space in the first position, are skipped
                        // because they have no separate time part.
                        if (dt == null || dt.indexOf(' ') <= 0) continue;
                        firstPart = dt.substring(0,dt.indexOf(' '));
                        secondPart = dt.substring(dt.indexOf(' '));
                        // Worked example: "03/05/07 9:15:00" gives firstPart "03/05/07",
                        // secondPart " 9:15:00", hourPart "9" after trimming, endPart ":15:00" and
                        // modPart "03/05/07 09:15:00". If the time part has no colon, substring
                        // throws and the whole sweep ends in the catch block.
                        hourPart = secondPart.substring(0,secondPart.indexOf(':'));
                        hourPart = hourPart.trim();
                        endPart = secondPart.substring(secondPart.indexOf(':'));
                        if (hourPart.length() < 2)
                        {
                            updated = true;
                            hourPart = "0" + hourPart;
                            modPart = firstPart + " " + hourPart + endPart;
                            rs.updateString(i,modPart);
                        }//End updating string
                    }//End examining string
                    cnt++;
                    if (updated)
                    {
                        rs.updateRow();
                        mod++;
                    }
                }//End examining cursor
                // Each day is committed on its own, so the days finished before an exception keep
                // their changes.
                con.commit();
                stmt.close();
                System.out.println(".");
                System.out.println("Done modified " + mod + " rows out of "
                        + cnt + " examined for " + s_curdate);
                // Calendar handles the month and year rollover, for example turning 01/31/07 into
                // 02/01/07.
                bc.add(Calendar.DATE,1);
            }//End loop through days
        }//End try
        catch (Exception e)
        {
            System.out.println("Exception in sweep....Changes not committed");
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (stmt != null) stmt.close();
            }
            catch (Exception e)
            {
            }
            try
            {
                // This discards any updates from the day that was in progress when an exception
                // was thrown. After a successful run nothing is left pending.
                if (con != null) con.rollback();
            }
            catch (Exception e)
            {
            }
            try
            {
                if (con != null) con.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void main(String[] args)
    {
        //Defaults
        String o_driver = "oracle.jdbc.driver.OracleDriver";
        String o_url = "jdbc:oracle:thin:@dbhost.example:1521:prtlprod";
        String o_user = "PORTAL_INSTALL";
        String o_pw = "<password>";
        //Hostname
        String o_host = "localhost";
        //Oracle SID
        String o_sid = "prtlprod";
        //Oracle Port
        String o_port = "1521";
        String driver = null;
        String url = null;
        String user = null;
        String pw = null;
        // The portal's database, where the default.db settings name it.
        if (System.getProperty("default.db.url") != null)
        {
            // When default.db.url is set, any command-line arguments are ignored and the program
            // exits after one sweep.
            new UtilLogRecordSweep(System.getProperty("default.db.driver"), System.getProperty("default.db.url"),
                    System.getProperty("default.db.user", ""), System.getProperty("default.db.password", "")).sweep();
            System.exit(0);
        }
        // At least the host and the SID are needed. The port, user and password fall back to the
        // defaults above.
        if (args.length < 2)
        {
            System.out.println("Usage:UtilLogRecordSweep <oracle host> <oracle sid> [oracle port] [username] [password]");
            System.exit(0);
        }
        o_host = args[0];
        o_sid = args[1];
        if (args.length > 2) o_port = args[2];
        if (args.length > 3) o_user = args[3];
        if (args.length > 4) o_pw = args[4];
        driver = o_driver;
        // Builds a thin-driver URL of the form host:port:sid.
        url = "jdbc:oracle:thin:@" + o_host + ":" + o_port + ":" + o_sid;
        user = o_user;
        pw = o_pw;
        UtilLogRecordSweep s = new UtilLogRecordSweep(driver,url,user,pw);
        s.sweep();
        System.exit(0);
    }

    /**
     * Returns a new database connection with auto-commit turned off, or null
     * if the connection could not be made.
     */
    public Connection getNewDatabaseConnection(String user, String pw,
            String url, String driver)
    {
        try
        {
            // The driver class is loaded by name and connect is called on it directly, without
            // going through DriverManager.
            Driver myDriver = (Driver) Class.forName(driver).newInstance();
            Properties props = new Properties();
            props.setProperty("user",user);
            props.setProperty("password",pw);
            Connection retVal = myDriver.connect(url,props);
            // Auto-commit is turned off so that sweep can control when each day's updates are
            // committed.
            retVal.setAutoCommit(false);
            return retVal;
        }
        catch (Exception e)
        {
            System.out.println(e.getClass());
            System.out.println(e.getMessage());
            return null;
        }
    }
}
