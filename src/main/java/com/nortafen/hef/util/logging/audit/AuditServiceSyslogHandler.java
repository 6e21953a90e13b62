package com.nortafen.hef.util.logging.audit;

import com.ice.syslog.Syslog;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Handler that buffers records in memory and sends each record's message text to a syslog host
 * once the buffer reaches CacheSize. It reads its settings from LogManager properties prefixed
 * with this class name: url, priority, facility, CacheSize and DebugMessages.
 */
public class AuditServiceSyslogHandler extends Handler {

    private final static String CLASS_NAME = AuditServiceSyslogHandler.class.getName();

    private final static String URL_PROPERTY_NAME = CLASS_NAME + ".url";

    ArrayList cache = new ArrayList();

    Map tmap = Collections.synchronizedMap(new HashMap());

    int cachesize = 1; // default to log one message

    boolean m_debug = false;

    boolean isclosing = false;

    /* the Logger to log exceptions to */
    private static Logger mLogger = Logger.getLogger(CLASS_NAME);

    private String ipaddress;

    /**
     * Used when the url property has no port part.
     */
    private int port = 514; // default port is 514 for syslog
    
    private int priority = 6;

    private int facility = 16;

	public AuditServiceSyslogHandler() throws MalformedURLException {
        // get properties from LogManager
        LogManager logManager = LogManager.getLogManager();
        String url = logManager.getProperty(URL_PROPERTY_NAME);

        this.setFormatter(new AuditFormatter());

        // parse host and port from the url property
        if (url != null) {
            int ind1 = url.lastIndexOf("//");
            int ind2 = url.lastIndexOf(":");
            if ((ind2 > ind1) & (ind1 > -1)) {
                this.ipaddress = url.substring(ind1 + 2, ind2);
                // A non-numeric port throws NumberFormatException out of the constructor, because
                // nothing here catches it.
                this.port = Integer.parseInt(url.substring(ind2 + 1));
            } else if (ind1 > -1) { // scheme without a port
                this.ipaddress = url.substring(ind1 + 2);
            } else { // assume it's just the hostname
                this.ipaddress = url;
            }
        }
        
        String priorityProp = logManager.getProperty(CLASS_NAME + ".priority");
        String facilityProp = logManager.getProperty(CLASS_NAME + ".facility");
        
        String s_cacheSize = logManager.getProperty(CLASS_NAME
                + ".CacheSize");
        String s_debug = logManager.getProperty(CLASS_NAME
                + ".DebugMessages");
        // If the property is absent, priority stays 6 and facility stays 16. The same fallbacks
        // 6 and 16 apply when a value is present but is not an integer.
        if (priorityProp != null) {
            try {
                this.priority = Integer.parseInt(priorityProp);
	        } catch(Exception e) {
	            this.priority = 6;
	        }
        }

        if (facilityProp != null) {
            try {
                this.facility = Integer.parseInt(facilityProp);
	        } catch(Exception e) {
	            this.facility = 16;
	        }
        }

        // publish flushes when the buffer size reaches this value. The default of 1 sends every
        // record at once, and 0 or less behaves the same way.
        if (s_cacheSize != null) {
            try {
                this.cachesize = Integer.parseInt(s_cacheSize);
            } catch (Exception e) {
                this.cachesize = 1;
            }
        }
        
        if (s_debug != null) {
            try {
                this.m_debug = s_debug.trim().equalsIgnoreCase("true");
            } catch (Exception e) {
                this.m_debug = false;
            }
        }

        mLogger.config("----------------------------------------------------------");
        mLogger.config("AuditServiceSyslogHandler Instanciated using:");
        mLogger.config("Memory Cache Size:" + this.cachesize + " records.");
        mLogger.config("Output Debug Messages:" + this.m_debug);
        mLogger.config("----------------------------------------------------------");

        cache.clear();
        tmap.clear();

    }

    /**
     * Determines if the Log Record is to be published or to be
     * held in the local buffer
     * @param logRecord
     */
    public synchronized void publish(LogRecord logRecord) {
        if (isLoggable(logRecord)) {
            // Records that arrive after close() has started are dropped rather than buffered.
            if (isclosing)
                return;
        
            cache.add(logRecord);
            
            // If the memory Cache is larger then certain limit... flush it... 
            if (cache.size() >= cachesize)
                this.flush();
        }
    }

    /**
     * This method flushes the memory buffer logs to the associated host/port
     * using syslog.
     */
    public synchronized void flush() {
        try {
            // sendUDPwithSyslog catches its own exceptions and removes from the buffer only the
            // records it has sent, so unsent records stay for the next flush.
            LogRecord[] messages = (LogRecord[]) cache.toArray(new LogRecord[0]);
            // send all the records in the set through syslog; sent records leave the cache
            sendUDPwithSyslog(messages);
        } catch (Exception e) {
            mLogger
                    .log(
                            Level.SEVERE,
                            "Exception caught in AuditServiceSOAPHandler.flush() AuditServiceDirectHandler"
                                    + e.getLocalizedMessage(), e);
            e.printStackTrace();
        }

    }

    /* 
     * @see java.util.logging.Handler#close()
     */
    public void close() throws SecurityException {
        // Set before the final flush, so publish adds nothing during or after it.
        isclosing = true;
        if (m_debug)
            mLogger
                    .fine("AuditServiceSyslogHandler: Is Closing...Peforming final flush of audit records");
        this.flush();
    }

    public static void main(String[] args) {

    }

    private void sendUDPwithSyslog(LogRecord[] messages) {

        try {

            if (messages != null && messages.length > 0) {

                Syslog syslog = new Syslog("SyslogTest", 8);
                
                // The probe runs once per flush. If it fails, the whole batch is skipped and
                // stays in the buffer.
                boolean connected = isUARAvailale(this.ipaddress, this.port);
                
                if (connected) {
                    for (int i = 0; i < messages.length; i++) {
                        String msg = "message '" + messages[i].getMessage()
                                + "' has been sent to host '" + this.ipaddress
                                + "'.";
                        mLogger.log(Level.INFO, msg);
                        // Sends the getMessage() text with the configured facility and priority,
                        // one syslog call per record.
                        syslog.syslog(this.ipaddress, this.port, this.facility, this.priority, messages[i].getMessage());
                        cache.remove(messages[i]);
                    }
                }
                 
            } else {

                String msg = "No connection has been established for "
                        + this.ipaddress + " on port: " + this.port;
                mLogger.log(Level.INFO, msg);
            }

        } catch (Exception ex) {
            mLogger.log(Level.SEVERE, "fatal error occurs '" + ex.getMessage() + "'", ex);
        }

    }

    /**
     * Returns true only when a TCP connection to port 80 of the host succeeds, whatever the
     * configured syslog port is. A null or blank host, an unknown host and a refused connection
     * all give false and are logged.
     */
    private boolean isUARAvailale(String hostname, int port) {
        boolean connected = false;
        try {
            if (hostname != null && hostname.trim().equals("") == false ) {
                // which host we connecting at, just resolve from ipaddress
                InetAddress address = InetAddress.getByName(hostname);

                // probe the host with a TCP connection on port 80
                Socket socket = new Socket(address, 80);
                try {
                    // A Socket built from an address and a port is already connected, so isBound
                    // is true whenever this point is reached.
                    if (socket.isBound()) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                } finally {
                    // Closed in all cases, so the probe never leaves a connection open.
                    socket.close();
                }

            } else {
                mLogger.log(Level.WARNING, "hostname or ipaddress is not defined.");
            }

        } catch (Exception ex) {
            connected = false;
            String msg = "Exception has been caught when trying to establish socket connection."
                    + ex.getLocalizedMessage();
            mLogger.log(Level.SEVERE, msg, ex);
        }
        return connected;

    }
    
}
