package com.nortafen.hef.util.logging.audit;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

/**                                    
 * The AuditServiceSOAPHandler writes audit messages, via SOAP web services, to the 
 * audit service. 
 *
 */
public class AuditServiceSOAPHandler extends Handler {

   private static final String CLASS_NAME = AuditServiceSOAPHandler.class.getName();
   /**
    * For example "<class name>.url" in the LogManager configuration.
    */
   private static final String URL_PROPERTY_NAME = CLASS_NAME + ".url";
   private static Logger mLogger = Logger.getLogger(CLASS_NAME);
   private URL mURL;

   ArrayList cache = new ArrayList();
   Map tmap = Collections.synchronizedMap(new HashMap());
   int cachesize = 100;
   boolean m_debug=false;
   boolean isclosing=false;
   
   /**
    * Constructor.
    */
   public AuditServiceSOAPHandler() throws MalformedURLException {
       
      // The URL is resolved before any other setup. A malformed spec makes construction fail with
      // MalformedURLException.
      this(getURLSpec());
   }

   /**
    * Constructor.
    */
   public AuditServiceSOAPHandler(String urlSpec) throws MalformedURLException {
      setFormatter(new AuditFormatter());
      mURL = new URL(urlSpec);
      
      String cacheSizeValue,debugMessagesValue;
      LogManager manager = LogManager.getLogManager();
      cacheSizeValue = manager.getProperty(CLASS_NAME + ".CacheSize");
      debugMessagesValue = manager.getProperty(CLASS_NAME + ".DebugMessages");
      
      if (cacheSizeValue != null) {
          try {
              // The value is not trimmed here, so surrounding blanks make parsing fail and the
              // size falls back to 100.
              cachesize = Integer.parseInt(cacheSizeValue);
          } catch (Exception e) {
              cachesize = 100;
          }
      }
      if (debugMessagesValue != null) {
          try {
              m_debug=debugMessagesValue.trim().equalsIgnoreCase("true")? true:false;
          }
          catch (Exception e) {
              m_debug=false;
          }
      }
      
      mLogger.config("----------------------------------------------------------");
      mLogger.config("AuditServiceSOAPHandler Instanciated using:");
      mLogger.config("Memory Cache Size:" + cachesize + " records.");
      mLogger.config("Output Debug Messages:" + m_debug);
      mLogger.config("----------------------------------------------------------");
      cache.clear();
      tmap.clear();
   }
   /**
    *  Loop and wait for all the flush threads to finish
    */
   private void waitforFlushThreads() {
       int sz;
       while(true) {
       	sz = tmap.size();	
       	if (sz == 0) {
       		return;
       	} else { 
	       if (m_debug==true) {
                mLogger.fine("AuditServiceSOAPHandler: Waiting for " + sz + " flush() threads to complete.");
            }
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
          mLogger.fine("AuditServiceSOAPHandler: Has registered FlushAuditSOAP thread " + hash + "as started");
      }
      synchronized (tmap) {
          tmap.put(hash,"Active");
      }
   }
    /**
    * Instruct the class registry that the FlushTheCache thread has completed
    * @param hash  The hashcode string of the FlushThread
    */
   protected void markComplete(String hash) {
        if (m_debug) {
            mLogger.fine("AuditServiceSOAPHandler: Is Marking FlushAuditSOAP thread "+hash+" complete.");
        }
        synchronized (tmap) {
            tmap.remove(hash);
        }
   }

   /**
    * Transport a log record to the underlying audit system.
    */
   protected synchronized void commitToAudit(LogRecord record) {
      // Formatting and sending both happen while the handler's lock is held. One record is in
      // transit at a time.
      String message = getFormatter().format(record);
      //Build the SOAP request to the Audit web service
      SOAPMappingRegistry smr = new SOAPMappingRegistry();
      // A new Call per record, so each audit record is its own SOAP request.
      Call call = new Call();
      call.setSOAPMappingRegistry(smr);
      // The service is addressed as object urn:Audit, method audit, using SOAP section-5 encoding.
      call.setTargetObjectURI("urn:Audit");
      call.setMethodName("audit");
      call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");
      Vector params = new Vector();
      // The parameter is typed as String. That Class object is loaded once and cached in a static
      // field.
      params.addElement(
         new Parameter("message", 
                       stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,
                        message, null));
      call.setParams(params);
      //and call it
      try {
         // Sent with an empty SOAPAction value.
         Response resp = call.invoke(mURL, "");
         // A fault is logged at WARNING and the record is not resent.
         if ( resp.generatedFault() ) {
            Fault fault = resp.getFault();
            String msg = "Fault generated: code = " +
                          fault.getFaultCode() + ", " + 
                          "string = " + fault.getFaultString() +
                          ".";
            mLogger.log(Level.WARNING, msg);
         }
      } 
      catch(SOAPException ex) {
         // Only SOAPException is caught here. Any other exception reaches the flush thread's
         // catch, which abandons the rest of that batch.
         mLogger.log(Level.SEVERE, "Exception on call.", ex);
      }
   }
   
  /**
    * Close this handler and write out remaining messages in our buffer
    */
   public void close() throws SecurityException {
      isclosing=true;
      if (m_debug) {
          mLogger.fine("AuditServiceSOAPHandler: Is Closing...Peforming final flush of audit records");
      }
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
           messages = (LogRecord[])cache.toArray(new LogRecord[0]);
           new FlushAuditSOAP(this, messages,m_debug);
           cache.clear();
       } catch (Exception ex) {
         mLogger.log(Level.SEVERE,"Exception caught in AuditServiceSOAPHandler.flush() AuditServiceDirectHandler" +ex.getLocalizedMessage(),ex);
         ex.printStackTrace();   
       }
   }

   /**
    * Publish a record to our underlying transport.
    */
   public void publish(LogRecord record) {
      if (isLoggable(record)) {
          if (isclosing) {
              return;
          }
          // The check comes before the add. When the cache is full it is flushed first, and the
          // incoming record starts the next batch. With 100, the 101st publish flushes the first
          // 100.
          synchronized (this) {
              if (cache.size() >= cachesize) {
                  flush();
              }
              cache.add(record);
          }
      }
   }

   /**
    * Get the URL spec of the audit service. A LogManager property with the name
    * <className>.url is tried first, followed by a default value.
    */
   private static String getURLSpec() {
       
      String urlSpec = 
         LogManager.getLogManager().getProperty(URL_PROPERTY_NAME);
      // Without the property, the URL is built from this machine's address and port.
      if ( urlSpec == null ) {
         urlSpec = getDefaultURLSpec();
      }
      return urlSpec;
   }

   /**
    * Get the default URL.
    */
   private static String getDefaultURLSpec() {
      //Get the machine IP address
      String host = null;
      try {
         // Uses the local host's IP address. If lookup fails, "localhost" is used instead.
         host = InetAddress.getLocalHost().getHostAddress();
      } 
      catch (Exception ex) {
         mLogger.log(Level.SEVERE, 
                     "Exception getting localhost address.", 
                      ex);
         host = "localhost";
      }
      //Get the port currently in use by this JVM's appserver
      String port = System.getProperty("horizonwp.http.port");
      if ( port == null ) {
         port = "80";
      }
      return "http://" + host + ":" + port + "/audit/servlet/rpcrouter";
   }
   
   /**
    * FlushAuditSOAP sends a batch of records to the audit service
    * in its own thread.
    *
    */
   private class FlushAuditSOAP implements Runnable {
       private LogRecord[] m_messages;
       private boolean dbgflag = false;
       private AuditServiceSOAPHandler parent;
       
       public FlushAuditSOAP(AuditServiceSOAPHandler handler,LogRecord[] messages,boolean debugflag) {
          this.m_messages = messages;
          this.dbgflag = debugflag;
          this.parent = handler;
          // The thread is started inside the constructor, after it has joined the parent's
          // registry.
          Thread tr = new Thread(this);
          parent.markStarted(String.valueOf(hashCode()));
          tr.start();
       }
       /**
        *  If we have a failure, we need to dump the messages out
        */
       private void dumpMessagesToConsole() {
           // Lists the whole batch, including records already sent before the failure.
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
           // The identity hash of this runnable is its key in the parent's registry.
           String hc = String.valueOf(hashCode());
           
           try {
                if (dbgflag) {
                    start = Calendar.getInstance().getTime().getTime();        
                    mLogger.config("----------------------------------------------------------");
                    mLogger.config("Started AuditServiceSOAPHandler flush to Audit Log thread: [" + hc + "]");
                    mLogger.config("Writing " + m_messages.length + " entries.");
                    mLogger.config("----------------------------------------------------------");
                }
                
                for(int x=0;x<m_messages.length;x++) {
                        // Goes through the parent's synchronized commitToAudit, so records from
                        // concurrent batches are sent one at a time.
                        parent.commitToAudit(m_messages[x]);       
                }
                 
                 if (dbgflag) {
                   stop = Calendar.getInstance().getTime().getTime();        
                   mLogger.config("----------------------------------------------------------");
                   mLogger.config("Completed AuditServiceSOAPHandler flush to Audit Log thread: [" + hc + "]");
                   mLogger.config("Wrote " + m_messages.length + " entries.");
                   mLogger.config("Elapsed Time:" + (stop-start) + "ms");    
                   mLogger.config("----------------------------------------------------------");
                }  
            } catch (Exception ex) {
                mLogger.log(Level.SEVERE,"Exception caught in AuditServiceSOAPHandler flush thread " +ex.getLocalizedMessage(),ex);
                ex.printStackTrace();    
                dumpMessagesToConsole(); 
                return;
            } finally {
                // Runs even after the return in the catch, so a failed batch is always removed
                // from the registry.
                parent.markComplete(hc);
            }
        }
   }
   /**
    * Filled on first use by commitToAudit and reused afterwards.
    */
   static Class stringClass;
   static Class loadClass(String className) {
   	try{
   		return Class.forName(className);
   	}
   	catch(ClassNotFoundException _ex) {
   		// A missing class is rethrown as an Error, which the catch blocks for Exception do not
   		// intercept.
   		throw new NoClassDefFoundError(_ex.getMessage());
   	}
   }
}
