/*
 * Exports rows of the UtilLogRecord table whose EventStartDtTm falls before a cutoff date into a
 * new zip archive, and can then delete those rows. archiveUtilLog creates the target directory and
 * picks an unused zip name. It opens the zip through getZipOutputStream, writes one comma-joined
 * line per selected row, and optionally runs a delete with the same where clause. All SQL goes
 * through getDatabaseConnection, which caches one connection in con. archiveUtilLog resets con to
 * null on each exit after the connection is obtained, so the next call looks the DataSource up
 * again. main runs one archive pass from the command line using a remote JNDI context.
 */
package com.nortafen.hef.util.logging.performance;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * <p>
 * utilLogRecord Archive Class. This class takes utilLogRecords and based upon criteria you
 * choose, archives the records to a file and/or deletes them.
 * </p>
 */
public class UtilLogRecordArchive
{
   private static SimpleDateFormat perfformat = new SimpleDateFormat("MM/dd/yy HH:mm:ss:SSS");
   private static SimpleDateFormat logformat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
   /**
    * Parses the command-line cutoff and stamps the archive file and entry names with the same
    * eight digits.
    */
   private static SimpleDateFormat fnformat = new SimpleDateFormat("yyyyMMdd");
   /**
    * Renders the cutoff as the MM/dd/yy literal that the SQL compares against the first eight
    * characters of EventStartDtTm.
    */
   private static SimpleDateFormat shortformat = new SimpleDateFormat("MM/dd/yy");

   /**
    * Connection cached by getDatabaseConnection; every statement in one archive pass runs on it
    * until archiveUtilLog sets it back to null.
    */
   private Connection con = null;
   
   private String ctxFactoryClass;
   private String providerURL;
   private String dataSource;

   /**
    * Set by the constructor: true makes getDatabaseConnection use a default InitialContext, false
    * builds one from ctxFactoryClass and providerURL.
    */
   boolean localContext = true;

   private static Logger mLogger = Logger.getLogger( UtilLogRecordArchive.class.getName() );
   
   public UtilLogRecordArchive(String ds)
   {
       
      this.localContext = true;
      this.dataSource = ds;
   }

   
   /**
    * ctx is the initial context factory class name and url its provider URL; both go into the JNDI
    * environment when a connection is first needed.
    */
   public UtilLogRecordArchive(String ctx, String url, String ds)
   {
       
      this.localContext = false;
      this.ctxFactoryClass = ctx;
      this.providerURL = url;
      this.dataSource = ds;
   }

   // Called from the console.
   public static void main(String[] args)
   {
      // With fewer than five arguments, the usage is only logged at CONFIG level and the process
      // exits with status 0.
      if (args.length < 5)
      {
          mLogger.config("usage: <JNDI init context> <provider URL> <datasource> <purge before date:yyyymmdd> <output path> [purge]");
         System.exit(0);
      }

      String ctx = args[0];
      String url = args[1];
      String ds = args[2];
      String purgeDate = args[3];
      String outPath = args[4];
      boolean purge = false;
      // A sixth argument other than purge, in any letter case, leaves purge off.
      if (args.length > 5 && args[5].equalsIgnoreCase("purge")) purge = true;

      // format date
      java.util.Date pdate = null;
      try
      {
         // The cutoff must be eight digits in yyyyMMdd form; a parse failure is logged and the
         // process exits with status 0.
         pdate = fnformat.parse(purgeDate);
      }
      catch (Exception e)
      {
         mLogger.config("Exception in UtilLogRecordArchive.main: " + purgeDate + " is not a valid date. Format is yyyymmdd");
         mLogger.log(Level.SEVERE,"Exception in UtilLogRecordArchive.main: " + purgeDate + " is not a valid date. Format is yyyymmdd", e);
         System.exit(0);
      }

      UtilLogRecordArchive archive = new UtilLogRecordArchive(ctx, url, ds);
      boolean retval = archive.archiveUtilLog(pdate, outPath, purge);
      if (retval == false)
      {
          mLogger.config("*** FAILED ***");
      }
      // The exit status is 0 whether or not archiving succeeded, so failure shows only in the log.
      System.exit(0);
   }
   
   /**
    * Returns a stream already positioned inside a single entry named entryName, so written bytes
    * go into that entry and closing the stream finishes the zip.
    */
   public OutputStream getZipOutputStream(String entryName, File f) throws Exception
   {
      ZipOutputStream zos;
      zos = new ZipOutputStream(new FileOutputStream(f));
      zos.putNextEntry(new ZipEntry(entryName));
      return zos;
   }
      
   // This will archive all of the records prior to a certain date.
   // It will delete them from the DB after it writes them out if you set the "purge"
   // flag to true.
   public boolean archiveUtilLog(Date d, String path, boolean purge)
   {
      Statement pstmt = null;
      Connection mycon = null;
      ResultSet rs = null;
      String dateStamp = fnformat.format(d);

      // MAKE THE DIRECTORY, IF IT DOESN'T EXIST.
      try
      {
         File dir = new File(path);
         // mkdirs also creates missing parent directories; an exception here aborts before any
         // file or connection is opened.
         if (!dir.exists()) dir.mkdirs();
      }
      catch (Exception e)
      {
         mLogger.log(Level.SEVERE,"Exception in utilLogRecordArchive.archiveUtilLog: Cannot Create archive directory " + path + " " + e.getLocalizedMessage(), e);
         return false;
      }

      // string doesn't end with separator.
      if (!path.endsWith(java.io.File.separator))
      {
         path = path + java.io.File.separator;
      }

      // Base name without extension, e.g. path /arch/ and stamp S give /arch/ularchS; the block
      // below adds .zip or a numbered suffix.
      String fileName = path + "ularch" + dateStamp;
      OutputStream zipOut = null;

      int cnt = 0;
      try
      {
         boolean noFile = true;
         int incr = 0;
         String tfn = "";
         File zipFile = new File(fileName + ".zip");
         // When the plain name is taken, suffixes are tried from 1 upward: if ularchS.zip and
         // ularchS.1.zip exist, incr stops at 2 and the archive becomes ularchS.2.zip. Either
         // branch leaves fileName ending in .zip, which the delete steps below rely on.
         if (zipFile.exists())
         {
        	// Find the first free numbered file name.
        	while (noFile)
        	{
        		incr++;
        		tfn = fileName + "." + String.valueOf(incr);
        		zipFile = null;
        		zipFile = new File(tfn + ".zip");
        		if (!zipFile.exists())
        		{
        			fileName = tfn + ".zip";
        			zipFile.createNewFile();
        			noFile = false;
        		}
        	}
         }
         else
         {
        	 zipFile.createNewFile();
        	 fileName = fileName+".zip";
         }
         // The single zip entry is named after the cutoff stamp with a .txt extension.
         zipOut = getZipOutputStream(dateStamp + ".txt", zipFile);
      }
      catch (Exception e)
      {
         mLogger.log(Level.SEVERE,"Exception in UtilLogRecordArchive.archiveUtilLog: Cannot Create file " + fileName + " " + e.getLocalizedMessage(), e);
         return false;
      }

      // Open database connection
      mycon = getDatabaseConnection();
      // Without a connection, the just-created zip is closed and removed so no empty archive is
      // left behind.
      if (mycon == null)
      {
         try
         {
         zipOut.flush();
         zipOut.close();
         File f = new File(fileName);
         if (f.exists()) f.delete();
         }
         catch (Exception ex){}
         return false;
      }

      try
      {     
         String message = "Archiving";
         message += " records before " + logformat.format(d) + ":";
         mLogger.fine(message);
         mLogger.fine(".");
         String deletequery = "delete from UtilLogRecord where ";
         String query = "select Event,UserID,UserRole,EventStartDtTm,EventEndDtTm,EventInfo,Module from UtilLogRecord where ";
         // One where clause serves both the select and the purge delete, so purge removes rows by
         // the same cutoff test used for the export. EventStartDtTm must begin with an MM/DD/YY
         // date for the 1..8 substring to compare.
         String whereclause = "to_date(SUBSTR(EventStartDtTm,1,8),'MM/DD/YY') < to_date('" + shortformat.format(d) + "','MM/DD/YY')";
         
         // getDatabaseConnection returns the cached con here, the same object as mycon.
         DatabaseMetaData dbmd = getDatabaseConnection().getMetaData();
         // For a database product name starting with Microsoft, the clause is rewritten with
         // SUBSTRING and CAST to DATETIME instead of to_date.
         if (dbmd.getDatabaseProductName().startsWith("Microsoft"))
         {
        	 whereclause = "CAST(SUBSTRING(EventStartDtTm,1,8) AS DATETIME) < CAST('" + shortformat.format(d) + "' AS DATETIME)";
         }

         pstmt = getDatabaseConnection().createStatement();
         rs = pstmt.executeQuery(query + whereclause);

         while (rs.next())
         {
            StringBuffer sb = new StringBuffer();
            // Columns 1 to 7 are joined by commas in select order; values are written as they are,
            // so a null column appears as the text null.
            for (int x = 1; x <= 7; x++)
            {
               sb.append(rs.getString(x));
               if (x != 7) sb.append(',');
            }
            // Append
            sb.append("\r\n");
            // getBytes encodes the line with the platform default charset.
            zipOut.write(sb.toString().getBytes());

            cnt++;
            // Rows 1000, 2000, 3000 and so on force a flush; a failing flush closes everything,
            // logs the last row written and returns false.
            if ((cnt % 1000) == 0)
            {
               try
               {
                  zipOut.flush();
               }
               catch (Exception e)
               {
                  mLogger.log(Level.SEVERE,"Exception flushing file in UtilLogRecortArchive.archiveUtilLog: " + fileName + " " + e.getLocalizedMessage(), e);
                  mLogger.config("Exception flushing file in UtilLogRecortArchive.archiveUtilLog: Closing file " + fileName);
                  try
                  {
                     zipOut.close();
                  }
                  catch (Exception ex){}
                  try
                  {
                     rs.close();
                     pstmt.close();
                     mycon.close();
                  }
                  catch (Exception ex){}
                  con = null;
                  mLogger.config("UtilLogRecortArchive.archiveUtilLog: This is the last row of data I processed: \n" + sb.toString());
                  return false;
               }
               mLogger.config("UtilLogRecordArchive.archiveUtilLog: Sent 1000 UtilLogRecords to Archive File");
            }
         }

         if (cnt > 0) mLogger.fine("UtilLogRecordArchive.archiveUtilLog: Archived " + cnt + " records to " + fileName);
         
         // FLUSH THE LAST CHUNK!
         zipOut.flush();
         zipOut.close();

         // With zero rows, the zip holds only an empty entry and is deleted after closing, though
         // the method still returns true.
         if (cnt < 1)
         {
            mLogger.fine("UtilLogRecordArchive.archiveUtilLog: No records to archive!");
            try
            {
               File df = new File(fileName);
               df.delete();
            }
            catch (Exception ex){}
         }

         pstmt.close();
         pstmt = null;

         // The purge runs even when no rows were archived, on a fresh statement over the same
         // cached connection.
         if (purge)
         {
            mLogger.fine("UtilLogRecordArchive.archiveUtilLog: Purging " + cnt + " records...");
            pstmt = getDatabaseConnection().createStatement();
            pstmt.execute(deletequery + whereclause);
            mLogger.fine("UtilLogRecordArchive.archiveUtilLog: Done.");
            pstmt.close();
         }
         mycon.close();
         // Clearing con makes the next getDatabaseConnection call look up a new connection.
         con = null;
         return true;
      }
      catch (Exception ex)
      {
         try
         {
            mLogger.log(Level.SEVERE,"UtilLogRecordArchive.archiveUtilLog: Exception archiving data: " + ex, ex);
            try { zipOut.close(); } catch (Exception ex3) { ; }
            if (rs != null) rs.close();
            if (pstmt != null) pstmt.close();
            // Autocommit is reset before closing; any failure in this cleanup is swallowed, and
            // the method still returns false.
            mycon.setAutoCommit(true);
            mycon.close();
         }
         catch (Exception ex2) { ; }
         con = null;
         return false;
      }
   }

   /**
    * Returns the cached connection when present. Otherwise it builds an InitialContext (with the
    * remote environment when localContext is false), looks up dataSource as a DataSource, opens a
    * connection and closes the context. Any failure is logged and null is returned, with the
    * context closed if it was created.
    */
   public Connection getDatabaseConnection()
   {
      if (null == con)
      {
        Context ctx = null;
        Hashtable ht = new Hashtable();
        Connection conn = null;
        
        if (localContext == false)
        {
	        ht.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactoryClass);
	        ht.put(Context.PROVIDER_URL, providerURL);
        }
        try
        {
	        if (localContext == false)
	        {
	        	ctx = new InitialContext(ht);
	        }
	        else
	        {
	        	ctx = new InitialContext();
	        }
	            
	        DataSource ds = (javax.sql.DataSource)ctx.lookup(this.dataSource);
		    con = ds.getConnection();
	
		    // CLOSE CONTEXT
		    ctx.close();
		    
            return con;
        }
        catch(Exception e)
        {
        	mLogger.log(Level.SEVERE,"UtilLogRecordUtil.getDatabaseConnection: Unable to get a connection from datasource " + dataSource, e);
	        con = null;
	        if (ctx != null) try { ctx.close(); } catch (Exception ce) { }
	    }
      }
      return con;
   }
}
