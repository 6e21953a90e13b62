/*
 * Buffers log messages in memory and writes them to the UtilLogRecord table in batches on
 * background threads. publish appends each record's message to cache and calls flush once cache
 * holds cachesize entries. flush hands a copy of the cache and a fresh connection to a
 * FlushToDatabase, which starts its own thread, and then empties the cache. Each worker registers
 * in tmap when created and removes itself when done. close stops new records, flushes what remains
 * and polls tmap until every worker has finished. Each message is parsed as up to seven
 * ~-separated fields in column order.
 */
package com.nortafen.hef.util.logging.performance;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * <p>Description: Handler that writes UtilLogRecords to the database.</p>
 */
public class UtilLogRecordJDBCHandler extends Handler
{
    Context ctx = null;
    DataSource ds = null;
    /**
     * Raw message strings waiting for the next flush; publish and flush both touch it only under
     * this handler's monitor.
     */
    ArrayList cache =  new ArrayList();
    /**
     * Keys are the hash codes of running FlushToDatabase workers; an empty map means no write is
     * in progress.
     */
    Map tmap = Collections.synchronizedMap(new HashMap());
    /**
     * cachesize is the number of messages buffered before a flush, and comSize is how many inserts
     * a worker makes between commits; both default to 100.
     */
    int cachesize = 100;
    int comSize = 100;
    boolean m_debug = false;
    /**
     * Set once by close; volatile so publish can reject records without taking the lock.
     */
    volatile boolean isclosing = false;
    
    private static Logger mLogger = Logger.getLogger( UtilLogRecordJDBCHandler.class.getName() );
    
    //"Constructor"
    public UtilLogRecordJDBCHandler()
    {
 	   // Configuration keys are this class name plus a suffix, e.g.
 	   // com.nortafen.hef.util.logging.performance.UtilLogRecordJDBCHandler.CacheSize in the
 	   // logging properties.
 	   String className="com.nortafen.hef.util.logging.performance.UtilLogRecordJDBCHandler.";
        LogManager logManager = LogManager.getLogManager();

        // GET THE CONFIGURATION PARAMETERS.
 	   String dataSource = logManager.getProperty(className + "DataSource");
 	   String s_cacheSize = logManager.getProperty(className + "CacheSize");
        String s_comSize = logManager.getProperty(className + "CommitSize");
        String s_debug = logManager.getProperty(className + "DebugMessages");

        // A missing value keeps the default, and a non-numeric one falls back to 100.
        if (s_comSize != null)
        {
            try { comSize = Integer.parseInt(s_comSize); }
            catch (Exception e) { comSize = 100; }
        }
        
        if (s_cacheSize != null)
        {
            try { cachesize = Integer.parseInt(s_cacheSize); }
            catch (Exception e2) { cachesize = 100; }
        }
        
        if (s_debug != null)
        {
            // Debug output is on only for the text true, ignoring letter case and surrounding
            // spaces.
            try { m_debug = s_debug.trim().equalsIgnoreCase("true"); }
            catch (Exception e) { m_debug = false; }
        }

        try
        {
            mLogger.config("----------------------------------------------------------");
            mLogger.config("UtilLogRecordJDBCHandler Instanciated using:");
            mLogger.config("Datasource:" + dataSource);
            mLogger.config("Memory Cache Size:" + cachesize + " records.");
            mLogger.config("DB Block Commit Size:" + comSize + " updated rows");
            mLogger.config("Output Debug Messages:" + m_debug);
            mLogger.config("-----------------------------------------------------------");

 		ctx = new InitialContext();
            // The DataSource comes from the default InitialContext. If the lookup fails, ds stays
            // null and every later flush fails inside its try, logging and dropping that batch.
            ds = (javax.sql.DataSource)ctx.lookup(dataSource);

		cache.clear();
		tmap.clear();
	   }
	   catch (Exception con)
	   {
            mLogger.log(Level.SEVERE,"Exception in - UtilLogRecordJDBCHandler() " + con.toString(), con);
	      con.printStackTrace();
	   }

	}

	/**
	 * Polls tmap once a second until it is empty; an interrupt ends the wait early.
	 */
	private void waitforFlushThreads()
	{
		int sz = 0;
      while(true)
      {
          sz = tmap.size();
          if (sz == 0) return;
          if (m_debug) mLogger.fine("UtilLogRecordJDBCHandler: Waiting for " + sz + " flush() threads to complete.");
          try
          {
              Thread.currentThread().sleep(1000);
          }
          catch (Exception e)
          {
              return;
          }
      }
	}

	/**
	 * hash is the worker's hashCode as text; put and remove are also synchronized on tmap itself.
	 */
	protected void markStarted(String hash)
	{
        if (m_debug) mLogger.fine("UtilLogRecordJDBCHandler: Has registered FlushToDatabase thread " + hash + "as started");
		synchronized(tmap)
	   {
	      tmap.put(hash, "Active");
	   }
	}

	protected void markComplete(String hash)
    {
        if (m_debug) mLogger.fine("UtilLogRecordJDBCHandler: Is Marking FlushToDatabase thread " + hash + " complete.");
	   synchronized(tmap)
	   {
	      tmap.remove(hash);
	   }
	}

    /**
     * Order matters: isclosing is set first so no new record joins the cache. The final flush then
     * starts a worker, and the wait covers that worker and any earlier ones.
     */
    public synchronized void close()
	{
		isclosing = true;
        if (m_debug) mLogger.fine("UtilLogRecordJDBCHandler: Is Closing...Peforming final flush to DB");
        flush();
		waitforFlushThreads();
	}

	public synchronized void flush()
   {
      Connection mycon = null;
      // Copying to an array lets the worker own its messages while cache is cleared and refilled.
      String [] messages = (String[])cache.toArray(new String[0]);
      if (messages.length == 0) return;

      try
      {
         // GET DATABASE CONNECTION
         System.out.println("FLUSH");
         // The worker, not flush, owns this connection and closes it when its thread ends; flush
         // closes it only if creating the worker fails. Creating the worker starts its thread, and
         // no reference is kept because tmap tracks it.
         mycon = ds.getConnection();

         // WRITE THE ARRAY OF PERFORMANCE MONITOR MESSAGES TO THE DATA LAYER
         // IN A SEPARATE THREAD
         FlushToDatabase mystore = new FlushToDatabase(this, mycon, messages, comSize, m_debug);
      }
      catch (Exception e)
      {
          // A failed connection or worker start loses the batch, because the finally block still
          // clears the cache.
          mLogger.log(Level.SEVERE,"Exception caught in flush() UtilLogRecordJDBCHandler, some logging information will be lost " + e.getLocalizedMessage(), e);
         try
         {
            if (mycon != null) mycon.close();
         }
         catch (Exception mye2){}
      }
      finally
      {
         // DON'T FORGET TO CLEAR THE OUTGOING MESSAGE QUEUE
         cache.clear();
      }
   }

	public void publish(LogRecord record)
	{
      String level = record.getLevel().toString();

	   // The check repeats inside the lock because close may run in between: publish passes the
	   // first check, then close takes the lock and flushes.
	   if (isclosing) return;
	   synchronized(this)
	   {
	      if (isclosing) return;
    	// With cachesize 100, the 101st record finds 100 queued, flushes those 100, then starts
    	// the new batch. Only getMessage is stored, so message parameters are not substituted.
    	if (cache.size() >= cachesize) flush();
		cache.add(record.getMessage());
	   }
	}

   /**
    *
    * FlushToDatabase
    *
    * this is the class that actually flushes the log to the database.
    * each one of these is launched as a separate thread.
    */

	private class FlushToDatabase implements Runnable
	{
		private Connection m_con;
		private String [] m_messages;
		private boolean dbgflag = false;
		private int m_comSize = 100;
		private UtilLogRecordJDBCHandler parent;

		/**
		 * Stores the batch and connection, registers with the parent under its hashCode, and
		 * starts a thread that runs run; the caller returns as soon as the thread starts.
		 */
		public FlushToDatabase(UtilLogRecordJDBCHandler ulr, Connection con, String [] messages, int commitSize, boolean debugflag)
		{
			this.m_con = con;
			this.m_messages = messages;
			this.m_comSize = commitSize;
			this.dbgflag = debugflag;
			this.parent = ulr;

            // Registered before the thread starts, so a close() right after this waits for it.
            parent.markStarted(String.valueOf(hashCode()));
            // start thread.
            Thread tr = new Thread(this);
            tr.start();
		}

      // JUST A DEBUG ROUTINE - YOU'RE ABOUT DIE BUT WE WANT TO KNOW WHAT CROSSED THE WIRE!
        private void dumpMessagesToConsole()
        {
           // Logs every message of the batch at FINE so an undelivered batch can be recovered from
           // the log.
           mLogger.fine("-----UtilLogRecordJDBCHandler.dumpMessagesToConsole: Begin Lost Util Records-----");
           for (int z=0; z < m_messages.length; z++)
           {
               mLogger.fine(">>>" + m_messages[z]);
           }
           mLogger.fine("-----End Lost Util Records-----");
        }

		// This runs in it's own Thread - so that the calling Thread can go on about it's business
      public void run()
      {
      	int x;
      	long start = 0, stop = 0;
      	boolean somethingToCommit;
      	String hc = String.valueOf(hashCode());
         if (dbgflag)
         {
         	start = Calendar.getInstance().getTime().getTime();
             mLogger.config("----------------------------------------------------------");
             mLogger.config("Started UtilLogRecordJDBCHandler flush to Database thread: [" + hc + "]");
             mLogger.config("Writing " + m_messages.length + " entries.");
             mLogger.config("Commit Block Size is " + m_comSize);
             mLogger.config("----------------------------------------------------------");
         }
      	try
      	{
			// Autocommit is turned off so inserts are grouped into commit blocks. If that fails,
			// the connection is closed, the batch is logged and the worker deregisters before
			// returning.
			m_con.setAutoCommit(false);
		    somethingToCommit = false;
		    x = 0;
      	} catch (Exception ac) {
              mLogger.log(Level.SEVERE,"Exception caught in FlushToDatabase() UtilLogRecordJDBCHandler setAutoCommit" + ac.getLocalizedMessage(), ac);
   	      	try { m_con.close(); } catch (Exception ac2){}
	         dumpMessagesToConsole();
           	parent.markComplete(hc);
		    return;
		  }

         for (; x < m_messages.length; x++)
         {
		    // Commits before each index that is a multiple of m_comSize once inserts are pending.
		    // With m_comSize 100 and 250 messages, commits happen at x=100 and x=200, and the last
		    // 50 go in the final commit. A failed commit is logged and the loop continues.
		    if (((x % m_comSize) == 0) && somethingToCommit)
		    {
                try
                {
                    if (dbgflag) mLogger.fine("UtilLogRecordJDBCHandler: commiting " + comSize + " records.");
      		         m_con.commit();
			         somethingToCommit = false;
                }
                catch (Exception e)
                {
                    mLogger.log(Level.SEVERE,"Exception caught in FlushToDatabase() UtilLogRecordJDBCHandler commit pause" + e.getLocalizedMessage(), e);
	               dumpMessagesToConsole();
                    continue;
                }
		    }

        	    int arrayIndex = 0;
		    StringBuffer query = new StringBuffer(150);
		    String[] messageElements = new String[7];
		    StringTokenizer strTok;

		    // PARSE THE "~"-SEPARATED MESSAGE HERE INSTEAD OF IN FLUSH().
            try
		    {
	            // Tokens fill messageElements in column order. More than seven tokens overflow the
	            // array and the catch skips the message; fewer leave the trailing columns null.
	            // StringTokenizer treats adjacent ~ as one separator, so an empty field moves
	            // later values one column left.
	            strTok = new StringTokenizer(m_messages[x], "~");
	            while (strTok.hasMoreTokens())
				{
				   messageElements[arrayIndex] = strTok.nextToken();
				   arrayIndex++;
	            }
            }
		    catch (Exception e2)
		    {
				mLogger.log(Level.SEVERE,"Exception caught in FlushToDatabase() UtilLogRecordJDBCHandler strTok.hasMoreTokens()" + e2.getLocalizedMessage(), e2);
			 	continue;
            }

			query.append("insert into UtilLogRecord (Event, UserID, UserRole, EventStartDtTm, EventEndDtTm, EventInfo, Module) ");
			query.append("values (?, ?, ?, ?, ?, ?, ?) ");

            try
            {
                // bind the parsed fields and insert the row
                PreparedStatement prepStatement = m_con.prepareStatement(query.toString());
    			// All seven placeholders are bound as strings, including any nulls left from
    			// parsing.
    			for (int i=1; i <= messageElements.length; i++)
                {
            		prepStatement.setString(i, messageElements[i-1]);
                }
                prepStatement.executeUpdate();
                prepStatement.close();
			    somethingToCommit = true;
            } catch (Exception ex) {
                mLogger.log(Level.SEVERE,"Exception caught in FlushToDatabase thread writing message UtilLogRecordJDBCHandler" + ex.getLocalizedMessage(), ex);
	               dumpMessagesToConsole();
                // An insert failure ends the loop, but inserts already made still reach the final
                // commit.
                break;
            }
        }

        try
        {
            if (dbgflag) mLogger.fine("UtilLogRecordJDBCHandler: final commit of remaining records.");
            // Autocommit is restored before the connection is closed.
            if (somethingToCommit) m_con.commit();
            m_con.setAutoCommit(true);
            m_con.close();
            if (dbgflag)
            {
       		   stop = Calendar.getInstance().getTime().getTime();
                mLogger.config("----------------------------------------------------------");
                mLogger.config("Completed UtilLogRecordJDBCHandler flush to Database thread: [" + hc + "]");
                mLogger.config("Wrote " + m_messages.length + " entries.");
                mLogger.config("Elapsed Time:" + (stop - start) + "ms");
                mLogger.config("----------------------------------------------------------");
            }
        }
        catch (Exception ex2)
        {
            mLogger.log(Level.SEVERE,"Exception caught in FlushToDatabase thread final commit UtilLogRecordJDBCHandler" + ex2.getLocalizedMessage(), ex2);
	       dumpMessagesToConsole();
	       try { m_con.close(); } catch (Exception ex3){}
        }
        finally
        {
        	// Deregistration sits in finally so close's wait ends even when the final commit
        	// fails.
        	parent.markComplete(hc);
	    }
    }
 }
}
