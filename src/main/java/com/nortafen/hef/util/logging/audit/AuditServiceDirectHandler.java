/*
 * A java.util.logging handler that buffers accepted records in memory and hands each batch to a
 * background thread, which formats every record and passes it to a shared audit logger. publish
 * adds records to a list and calls flush once the list reaches the configured size. flush copies
 * the list into an array, starts a worker thread and empties the list. Each worker adds itself to
 * a synchronized map, keyed by its hash code, before it starts, and removes itself when done.
 * close polls that map once a second until every batch has finished.
 */
package com.nortafen.hef.util.logging.audit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**                                    
 * The AuditServiceDirectHandler writes audit messages directly via the 
 * shared AuditLogger api. Changes to the LogManager configuration
 * will be required.
 *
 */
public class AuditServiceDirectHandler extends Handler {


   private static final String CLASS_NAME = AuditServiceDirectHandler.class.getName();
   protected com.nortafen.shared.audit.AuditLogger mAuditLogger;
   protected static Logger mLogger = Logger.getLogger(CLASS_NAME);
   /**
    * Records waiting for the next flush; only the synchronized publish and flush touch it.
    */
   ArrayList cache = new ArrayList();
   /**
    * Registry of running flush workers, keyed by the string form of each worker's hashCode; an
    * empty map means no batch is in flight.
    */
   Map tmap = Collections.synchronizedMap(new HashMap());
   /**
    * Batch size; starts at 100 and can be overridden by the CacheSize property.
    */
   int cachesize = 100;
   boolean m_debug=false;
   /**
    * Set by close; once true, publish discards every record.
    */
   boolean isclosing=false;

   /**
    * Constructor.
    */
   public AuditServiceDirectHandler() throws IOException, SecurityException {
      setFormatter(new AuditFormatter());
      mAuditLogger = new com.nortafen.shared.audit.AuditLogger();
      String cacheSizeValue,debugMessagesValue;
      LogManager manager = LogManager.getLogManager();
      // Property keys are the full class name plus a suffix, such as
      // "com.nortafen.hef.util.logging.audit.AuditServiceDirectHandler.CacheSize".
      cacheSizeValue = manager.getProperty(CLASS_NAME + ".CacheSize");
      debugMessagesValue = manager.getProperty(CLASS_NAME + ".DebugMessages");
      
      if (cacheSizeValue != null) {
          try {
              // A non-numeric value such as "abc" falls back to 100. A value of 0 or below is
              // accepted, and then every published record triggers a flush, since cache.size() >=
              // cachesize always holds.
              cachesize = Integer.parseInt(cacheSizeValue.trim());
          } catch (Exception e) {
              cachesize = 100;
          }
      }
      if (debugMessagesValue != null) {
          try {
              // Any value other than "true" (in any case), such as "yes", leaves debug output off.
              m_debug=debugMessagesValue.trim().equalsIgnoreCase("true")? true:false;
          }
          catch (Exception e) {
              m_debug=false;
          }
      }
      
      mLogger.config("----------------------------------------------------------");
      mLogger.config("AuditServiceDirectHandler Instanciated using:");
      mLogger.config("Memory Cache Size:" + cachesize + " records.");
      mLogger.config("Output Debug Messages:" + m_debug);
      mLogger.config("Output Debug Messages:" + m_debug);
      mLogger.config("-----------------------------------------------------------");
      cache.clear();
      tmap.clear();
   }
   /**
    *  Loop and wait for all the flush threads to finish
    */
   private void waitforFlushThreads() {
       int sz;
       while(true) {
       	// Reads the size without holding the handler's lock, so workers can still remove
       	// themselves while this loop waits.
       	sz = tmap.size();	
       	if (sz == 0) {
       		return;
       	} else { 
	        if (m_debug==true) {
                mLogger.fine("AuditServiceDirectHandler: Waiting for " + sz + " flush() threads to complete.");
            }
            // An interrupt ends the wait early, and close returns while workers may still be
            // running.
            try { Thread.currentThread().sleep(1000); } catch(Exception ex) {return;}
        }
      }
   } 
   
   /**
    * Incidate to internal class registry that the FlushTheCache thread has started
    * @param hash  The hashcode string of the FlushThread
    */
   protected void markStarted(String hash) {
      if (m_debug==true) {
          mLogger.fine("AuditServiceDirectHandler: Has registered FlushAuditDirect thread " + hash + "as started");
      }
      synchronized (tmap) {
          // Only the key matters; the "Active" value is never read.
          tmap.put(hash,"Active");
      }
   }
   
   /**
    * Instruct the class registry that the FlushTheCache thread has completed
    * @param hash  The hashcode string of the FlushThread
    */
   protected void markComplete(String hash) {
        if (m_debug) {
            mLogger.fine("AuditServiceDirectHandler: Is Marking FlushAuditDirect thread "+hash+" complete.");
        }
        synchronized (tmap) {
            tmap.remove(hash);
        }
   }
   
   
   /**
    * Transport a log record to the underlying audit system.
    */
   protected synchronized void commitToAudit(LogRecord record) {
      try {
         // Any exception is logged and that record is skipped, so one failing record does not stop
         // the rest of the batch.
         mAuditLogger.audit(getFormatter().format(record));
      } 
      catch (Exception ex) {
         mLogger.log(Level.SEVERE, "Unable to publish record", ex);
      }
   }

  /**
    * Close this handler and write out remaining messages in our buffer
    */
   public void close() throws SecurityException {
      // Set before the final flush so that later publish calls return without caching anything.
      isclosing=true;
      if (m_debug) {
          mLogger.fine("AuditServiceDirectHandler: Is Closing...Peforming final flush of audit records");
      }
      // flush must come before the wait: it starts the last worker, and that worker registers
      // itself in tmap before its thread runs, so the wait below sees it.
      flush();
      //hang out and wait for the flush threads to finish
      waitforFlushThreads();
   }

   /**
    * Flush messages from the cache out to the audit system.
    */
   public synchronized void flush() {
      LogRecord[] messages;
      try {
           // The snapshot array gives the worker its own copy, independent of the list that is
           // cleared next. An empty cache still starts a worker, which writes nothing.
           messages = (LogRecord[])cache.toArray(new LogRecord[0]);
           new FlushDirectAuditLog(this,messages,m_debug);
           // Cleared only after the worker is created; if creation throws, the records stay cached
           // for the next flush.
           cache.clear();
      } catch(Exception ex) {
        mLogger.log(Level.SEVERE,"Exception caught in AuditServiceDirectHandler.flush() " +ex.getLocalizedMessage(),ex);
        ex.printStackTrace();    
      }
   }

   /**
    * Publish a record to our underlying transport.
    */
   public synchronized void publish(LogRecord record) {
      if (isLoggable(record)) {
         if (isclosing) {
            return;
         }
         // With cachesize 100, the 100th record triggers the flush and is included in that batch.
         cache.add(record);
         if (cache.size() >= cachesize) {
             flush();
         }
      }
   }
   
   /**
    * FlushDirectAuditLog writes a batch of records to the audit system
    * in its own thread.
    *
    */
   private class FlushDirectAuditLog implements Runnable {
       private LogRecord[] m_messages;
       private boolean dbgflag = false;
       private AuditServiceDirectHandler parent;
       
       public FlushDirectAuditLog(AuditServiceDirectHandler handler,LogRecord[] messages,boolean debugflag) {
          this.m_messages = messages;
          this.dbgflag = debugflag;
          this.parent = handler;
          Thread tr = new Thread(this);
          // Registration happens before start, so a running worker is always in the map. The key
          // is this worker's hashCode, the same value run later computes to remove itself.
          handler.markStarted(String.valueOf(hashCode()));
          tr.start();
       }
       /**
        *  If we have a failure, we need to dump the messages out
        */
       private void dumpMessagesToConsole() {
            mLogger.fine("-----Begin Lost Audit Records-----");
           for(int z=0;z<m_messages.length;z++) {
               mLogger.fine(">>>" + m_messages[z].getMessage());
           }
           mLogger.fine("-----End Lost Audit Records-----");
       }
       /**
        * Executor for the thread
        */
       public void run() {
           
           long start=0;
           long stop=0;
           String hc = String.valueOf(hashCode());
           
           try {
                    if (dbgflag) {
                    start = Calendar.getInstance().getTime().getTime();        
                    mLogger.config("----------------------------------------------------------");
                    mLogger.config("Started AuditServiceDirectHandler flush to Audit Log thread: [" + hc + "]");
                    mLogger.config("Writing " + m_messages.length + " entries.");
                    mLogger.config("----------------------------------------------------------");
                   }
                
                    for(int x=0;x<m_messages.length;x++) {
                        // commitToAudit is the outer handler's synchronized method, so workers
                        // write one record at a time and contend with publish and flush for the
                        // same lock.
                        commitToAudit(m_messages[x]);       
                    }
                   
                   if (dbgflag) {
                   stop = Calendar.getInstance().getTime().getTime();        
                   mLogger.config("----------------------------------------------------------");
                   mLogger.config("Completed AuditServiceDirectHandler flush to Audit Log thread: [" + hc + "]");
                   mLogger.config("Wrote " + m_messages.length + " entries.");
                   mLogger.config("Elapsed Time:" + (stop-start) + "ms");    
                   mLogger.config("----------------------------------------------------------");
                   }
            } catch (Exception ex) {
                // Only exceptions that commitToAudit does not catch itself reach here. The whole
                // batch is then dumped at FINE, including records that were already written.
                mLogger.log(Level.SEVERE,"Exception caught in AuditServiceDirectHandler.run flush thread " +ex.getLocalizedMessage(),ex);
                ex.printStackTrace(); 
                dumpMessagesToConsole();
                return;
            } finally {
                // Runs after a normal finish and after the early return in the catch block, so the
                // worker leaves the registry on both paths.
                parent.markComplete(hc);
            }
        }
   }
}
