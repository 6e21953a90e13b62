package com.nortafen.hef.util.jboss;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.timer.Timer;

/**
 * SessionCheckerMBean
 *
 *	This MBean is used to purge sessions that are no longer used from the
 *	session manager of the /portal web application.
 *
 *	This MBean extends JMX utility class Timer. It's called every 30 minutes to expire sessions.
 *
 *  Listing and expiring sessions is delegated to the web app's Manager MBean.
 *  The MBean can be queried for the specific details of the sessions. The MBean
 *  also allows the user/admin to change the debug logging level.
 *
 *  This MBean can be start/stopped, have it's logging levels set and manually
 *  expire sessions.
 *
 */
public class SessionCheckerMBean extends Timer
                           implements DynamicMBean,  NotificationListener {

  public static final String PORTAL_WEB_MANAGER = "jboss.web:host=localhost,path=/portal,type=Manager";
  static final String description = "MBean used to find inactive sessions and expire them.";
  /**
   * 30*60*1000 = 1,800,000 ms.
   */
  public static final long   HALF_HOUR = 30*60*1000; // 30 mins in milliseconds.

  private static Logger logger = Logger.getLogger(SessionCheckerMBean.class.getName());

  private MBeanServer    server      = null;
  private ObjectName     serviceName = null;
  private MBeanOperationInfo[] mboi  = null;
  private MBeanAttributeInfo[] mbai  = null;

  /**
   * -1 means the logger keeps the level captured in startLevel; 0 to 8 are the levels set through
   * the Debug attribute.
   */
  private int debug = -1;
  private int totalExpired = 0;
  /**
   * Captured in preRegister and restored for any Debug value outside 0 to 8. It may be null, in
   * which case the logger inherits its parent's level.
   */
  private Level startLevel = null;

  private String stateString = "Stopped";
  /**
   * Kept in step with stateString: 0 after stop(), 3 after start().
   */
  private Integer state = new Integer(0);


  //////////////////////
  // MBean Methods
  /**
   * Get the MBean attribute requested.
   * @param  attributeName   The attribute name to search for.
   * @throws AttributeNotFoundException If attribute not found
   * @throws ReflectionException If mehtod is not available
   * @throws MBeanException If error occurs
   * @return The attribute value, or null if the attribute is unknown.
   */
  public Object getAttribute(String attributeName) throws AttributeNotFoundException,
                                                          MBeanException,
                                                          ReflectionException {

	logger.finest("Getting Attribute: " + attributeName);
		// Names not listed here fall through to null instead of raising
		// AttributeNotFoundException.
		if (attributeName.equals( "Debug")) {
		  return new Integer(debug);

	    } else if (attributeName.equals( "WebManagerMBean")) {
		  try {
		    return new ObjectName(PORTAL_WEB_MANAGER);
		  } catch (Exception e2) {
		    return null;
		  }

	    } else if (attributeName.equals("TotalExpired")) {
	      return new Integer(totalExpired);

	    } else if (attributeName.equals("ActiveSessions")) {
          try {
            ObjectName objectName = new ObjectName(PORTAL_WEB_MANAGER);
            // server is only assigned in preRegister. Before registration this lookup fails and
            // reports -1.
            MBeanServerConnection mbs = (MBeanServerConnection)server;

	        return mbs.getAttribute(objectName, "activeSessions");
          }
          catch (Exception e) {
            logger.fine("Unable to get activeSessions from Manager MBean");
            // -1 marks that the Manager MBean could not be read; it is never a real session count.
            return new Integer(-1);
          }

	    } else if (attributeName.equals("StateString")) {
	      return stateString;

	} else if (attributeName.equals("State")) {
	  return state;

	} else {
		  return null;
		}
  }

  /**
   * For each attribute requested attempt to find and return its value.
   * @param attributeNames List of attributes to find
   * @return The list of attributes found
   */
  public AttributeList getAttributes(String[] attributeNames) {
    AttributeList al = new AttributeList();
    // The first failing attribute ends the loop, and only the attributes collected before it are
    // returned.
    try { // Catch any errors
      for (int i = 0; i < attributeNames.length; i++) {
	    logger.finest("Getting Attributes " + i + ":" + attributeNames[i]);
	    al.add(new Attribute(attributeNames[i], getAttribute(attributeNames[i])));
      }
    }
    catch (Exception e) {
	  logger.fine("Getting Attriutes failed: " + e.toString());
    }

    return al;
  }

  /**
   * Create MBeanInfo object. Because it is a dynamic MBean this function
   * defines the methods and attributes available to JMX.
   * @return The MBean information.
   * @see MBeanInfo
   */
  public MBeanInfo getMBeanInfo() {
    logger.fine("SessionCheckerMBean getMBeanInfo");
    // The operation and attribute tables are built on the first call and reused afterwards.
    if (mboi == null) {
      mboi = new MBeanOperationInfo[7];
      try {

        mboi[0] = new MBeanOperationInfo(
          "Lists all session Ids."
        , getClass().getMethod("listSessionIds", null)
        );
        mboi[1] = new MBeanOperationInfo(
          "Lists the expired sessions but does not expire."
        , getClass().getMethod("listExpired", null)
        );
        mboi[2] = new MBeanOperationInfo(
          "Shows date specified session was last accessed."
        , getClass().getMethod("getLastAccessedTime", "".getClass())
        );
        mboi[3] = new MBeanOperationInfo(
          "Removes expired and still open sessions. This function runs automatically every half-hour."
        , getClass().getMethod("removeExpired", null)
        );
        mboi[4] = new MBeanOperationInfo(
          "Resets the TotalExpired counter to zero."
        , getClass().getMethod("resetTotalExpired", null)
        );
        mboi[5] = new MBeanOperationInfo(
          "Stops timer expiring old sessions every half-hour."
        , getClass().getMethod("stop", null)
        );
        mboi[6] = new MBeanOperationInfo(
          "Starts timer process running every half-hour."
        , getClass().getMethod("start", null)
        );



      }
      catch (Exception e) {
        logger.severe("SessionCheckerMBean Error: " + e.toString());
      }
    }
    if (mbai == null) {
      // These names must match the strings tested in getAttribute. Only Debug is marked writable,
      // which agrees with setAttribute.
      mbai = new MBeanAttributeInfo[6];
      try {

        mbai[0] = new MBeanAttributeInfo(
          "Debug"
        , "int"
        , "Debug logging level [0-Off to 8-ALL], set to -1 to use jdk logging.properties defaults."
        , true
        , true
        , false
        );
        mbai[1] = new MBeanAttributeInfo(
          "WebManagerMBean"
        , "javax.management.ObjectName"
        , "MBean object for the web-app manager being monitored."
        , true
        , false
        , false
        );
        mbai[2] = new MBeanAttributeInfo(
          "StateString"
        , "java.lang.String"
        , "Operational state of the timer."
        , true
        , false
        , false
        );
        mbai[3] = new MBeanAttributeInfo(
          "State"
        , "int"
        , "Operational state of the timer as number."
        , true
        , false
        , false
        );

        mbai[4] = new MBeanAttributeInfo(
          "ActiveSessions"
        , "int"
        , "Total activeSessions count from WebManagerMBean above."
        , true
        , false
        , false
        );
        mbai[5] = new MBeanAttributeInfo(
          "TotalExpired"
        , "int"
        , "Total number of sessions that were forcefully expired."
        , true
        , false
        , false
        );

      }
      catch (Exception e) {
        logger.severe("SessionCheckerMBean Error: " + e.toString());
      }
    }

    // Declares no constructors and no notifications.
    return new MBeanInfo(
      getClass().getName(),
      description,
      mbai,
      null,
      mboi,
      null
    );
  }

  /**
   * Invoke the MBeans method and optionally return value.
   * @param actionName Name of action to invoke, e.g. &quot;listSessionIds&quot;
   * @param params an array of objects containing the parameters to be set to the operation
   * @param signature an array of strings containing the signature of the operation
   * @return value of method or null if up to action/method to handle.
   */
  public Object invoke(String actionName, Object[] params, String[] signature) {
    try {
      logger.fine("SessionCheckerMBean invoked action: " + actionName);
      if (actionName == null) {
        return null;
      }
      if (actionName.equals("listSessionIds")) {
		return listSessionIds();

      } else if (actionName.equals("listExpired")) {
        return listExpired();

      } else if (actionName.equals("getLastAccessedTime")) {
        // params[0] must be a String session id. A missing or mistyped argument is caught below
        // and yields null.
        return getLastAccessedTime((String)params[0]);

      } else if (actionName.equals("removeExpired")) {
        removeExpired();
        return null;

      } else if (actionName.equals("resetTotalExpired")) {
		resetTotalExpired();
        return null;

      } else if (actionName.equals("getState")) {
        return getAttribute("State");

      } else if (actionName.equals("start")) {
		start();
        return null;

      } else if (actionName.equals("stop")) {
		stop();
        return null;

      } else if (actionName.equals("getStateString")) {
		return getAttribute("StateString");

	} else {
          // unknown action
          logger.info("SessionCheckerMBean invoked action: " + actionName + ". Was not handled by MBean.");
        return null;
      }
    }
    catch (Exception e) {
      logger.fine("Error: " + e.toString());
      // Every failure, including one from a started or stopped timer, reaches the caller as null.
      return null;
    }
  }

  /**
   * Reports the ids that removeExpired would expire, without expiring them.
   */
  public String listExpired() {
    logger.fine("SessionCheckerMBean listExpired.");

    return handleExpired(false);
  }

  public void removeExpired() {
    logger.fine("SessionCheckerMBean removeExpired.");
    // The id list is discarded; the effect shows in the Manager MBean and in totalExpired.
    handleExpired(true);
  }



  /**
   * List active sessions ids.
   * @return session ids separated by whitespace, or "error" on failure.
   */
  public String listSessionIds() {
    try {
      ObjectName objectName = new ObjectName(PORTAL_WEB_MANAGER);
      MBeanServerConnection mbs = (MBeanServerConnection)server;

      String sessions = (String)mbs.invoke(objectName
	                                     , "listSessionIds"
	                                     , null
	                                     , null
	                                     );
      logger.finest("All sessions: " + sessions);
      return sessions;
	}
	catch(Exception e) {
	  logger.log(Level.SEVERE, e.toString(), e);

	  // handleExpired tests for this exact string.
	  return "error";
	}
  }

  /**
   * Get the last time session was accessed.
   * @return String version of last accessed time
   * for given sessionId, or "error" on failure.
   * @see #listSessionIds()
   */
  public String getLastAccessedTime(String sessionId) {
    try {
      ObjectName objectName = new ObjectName(PORTAL_WEB_MANAGER);
      MBeanServerConnection mbs = (MBeanServerConnection)server;

      String last = (String)mbs.invoke(objectName
      	                             , "getLastAccessedTime"
      	                             , new Object[] {sessionId}
      	                             , new String[] {"java.lang.String"}
      	                             );
	  logger.finest("Sesison: " + sessionId + " was last accessed: " + last);
      return last;
	}
	catch(Exception e) {
	  logger.log(Level.SEVERE, e.toString(), e);

	  return "error";
	}
  }

  /**
   * Reset Total expired counter to zero.
   */
  public void resetTotalExpired() {
    logger.info("Reset totalExpired.");
    totalExpired = 0;
  }


  /**
   * List expired sessions or call expire function.
   * @param expire If true will expire the sessions.
   * @return expired session ids separated by spaces, or "error" on failure.
   */
  private String handleExpired(boolean expire) {
    try {
      //--- Create the ObjectName ---
      ObjectName objectName = new ObjectName(PORTAL_WEB_MANAGER);
      MBeanServerConnection mbs = (MBeanServerConnection)server;

      // Ids come back separated by whitespace and are split by the tokenizer below.
      String sessionIds = listSessionIds();

      StringTokenizer tokenizer = new StringTokenizer(sessionIds);
      StringBuffer expiredSessionIds = new StringBuffer("");
      // maxInactiveInterval is given in seconds; convert to milliseconds.
      long maxInactiveInterval =
        ((Integer)mbs.getAttribute( objectName
		                          , "maxInactiveInterval"
        	                      )
   		).intValue()
         * 1000L
      ;
      logger.fine("Session maxInactiveInterval (in milliseconds): " + maxInactiveInterval);
      // A negative interval means sessions never time out, so none count as expired.
      if (maxInactiveInterval < 0) {
        return expiredSessionIds.toString();
      }

      while (tokenizer.hasMoreTokens()) {
        String sessionId = tokenizer.nextToken();

        // Get last accessed time
        String lastAccessedString = getLastAccessedTime(sessionId);
        // One failed lookup ends the whole pass. Sessions already expired earlier in this pass
        // stay expired and stay counted.
        if (lastAccessedString.equals("error")) {
          return "error";
        }
        // This pattern matches the Date.toString() form, such as "Mon Jan 05 10:15:00 EST 2004",
        // and parses with the English locale. A parse failure throws and the pass returns "error".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
	    java.util.Date lastAccessed = sdf.parse(lastAccessedString);

	    // Sessions last accessed before this cutoff count as expired.
	      java.util.Date currentExpiredTime = new java.util.Date(System.currentTimeMillis() - maxInactiveInterval);

	      if (lastAccessed.before(currentExpiredTime)) { // Session is ready to be killed.
	        expiredSessionIds.append( sessionId );
	        // Each id is followed by a space, so a non-empty result ends with a trailing space.
	        expiredSessionIds.append(" ");
	        if (expire) {
		        logger.fine("Killing session: " + sessionId + " last accessed at: " + lastAccessedString);
                mbs.invoke(objectName
                         , "expireSession"
                         , new Object[] {sessionId}
                         , new String[] {"java.lang.String"}
                         )
                ;
                // Counted only when expiry was requested and the expireSession call returned
                // without throwing.
                totalExpired++;
	       }// end if expire
	      } // end if lastAccessed.before
     } // end while tokens
	 return expiredSessionIds.toString();
   }
   catch(Exception e) {
      logger.log(Level.SEVERE, e.toString(), e);
      return "error";
   }
  }

  /**
   * Set the attribute indicated. Only the Debug attribute can be set.
   * @param attribute
   *          Attribute to set
   * @exception AttributeNotFoundException
   *              Operation not available on this attribute
   * @exception InvalidAttributeValueException
   *              Invalid value being set
   * @exception MBeanException
   *              MBean not available
   * @exception ReflectionException
   *              Reflection operation not allowed at this time
   */

  public void setAttribute(Attribute attribute) throws AttributeNotFoundException
                                                     , InvalidAttributeValueException
                                                     , MBeanException
                                                     , ReflectionException {
    if (attribute.getName().equals("Debug")) {

      int i = -1;
      try {
	    // The value must be a non-null Integer. Any other value makes the cast or the unboxing
	    // throw out of this method.
	    i = ((Integer)attribute.getValue()).intValue();
      }
      catch (NumberFormatException nfe) {
	    ;
      }
      System.out.println("Debug : " + i);

      debug = i;
      // 0 to 8 map to OFF through ALL. Any other value, including -1, restores startLevel and
      // stores -1.
      switch (i) {
        case 0:  logger.setLevel(Level.OFF); break;
        case 1:  logger.setLevel(Level.SEVERE); break;
        case 2:  logger.setLevel(Level.WARNING); break;
        case 3:  logger.setLevel(Level.INFO); break;
        case 4:  logger.setLevel(Level.CONFIG); break;
        case 5:  logger.setLevel(Level.FINE); break;
        case 6:  logger.setLevel(Level.FINER); break;
        case 7:  logger.setLevel(Level.FINEST); break;
        case 8:  System.out.println("here");
                 logger.setLevel(Level.ALL); break;
        default: logger.setLevel(startLevel); debug = -1; break;
      }
      logger.info("Debug logging level set to: " + debug);
     } else {
	  logger.fine("Setting of attribute: " + attribute.getName() + " will not happen.");
     }
  }

  /**
   * Set a list of attributes
   * @param attributes AttributeList of attributes to set
   * @return always null
   */
  public AttributeList setAttributes(AttributeList attributes) {
    // Not implemented
    return null;
  }


  /**
   * Called after MBean is registered.
   * @param registrationDone If true registration was done.
   * @see javax.management.MBeanRegistration#postRegister
   */
  public void postRegister(Boolean registrationDone) {
    // The Timer's own registration handling runs first.
    super.postRegister(registrationDone);

    try {
      // If registration failed, no listener is added and the timer is never started.
      if (registrationDone.booleanValue()) {
	    // The MBean listens to its own name with no filter, so every notification this timer emits
	    // reaches handleNotification.
	    server.addNotificationListener( serviceName
				                      , this
				                      , null
				                      , null
				                      )
	    ;
        // The first notification is due now and then repeats every 1,800,000 ms with no limit on
        // occurrences.
        addNotification( "com.nortafen.hef.util.jboss.sessionchecker"
                       , "Acme Session Checker is running."
                       , null
                       , new java.util.Date()
                       , HALF_HOUR
                       )
        ;
        // The notification is added before start(), so the timer has it scheduled from the first
        // run.
        start(); // The notification repeats every half hour.
      }
	}
	catch (Exception e) {
	  logger.log(Level.SEVERE, e.toString(), e);
	}
  }

  /**
   * Start the Timer.
   * @see javax.management.timer.Timer#start()
   */
  public void start() {
    logger.info("SessionCheckerMBean started");
    // The state fields change only after super.start() returns; if it throws, they keep their old
    // values.
    super.start();
    stateString = "Started";
    state = new Integer(3);
  }
  /**
   * Stop the Timer.
   * @see javax.management.timer.Timer#stop()
   */
  public void stop() {
    logger.info("SessionCheckerMBean stopped");
    super.stop();
    stateString = "Stopped";
    state = new Integer(0);
  }

  /**
   * Called before MBean is registered.
   * @param server Server to bind to.
   * @param name Name of object for MBean.
   * @throws Exception If registration can't occur
   * @return ObjectName instance used for this mbean
   * @see javax.management.MBeanRegistration#preRegister
   */
  public ObjectName preRegister(MBeanServer server, ObjectName name)
                                throws Exception {
    super.preRegister(server, name);

    // The level is taken before any Debug setting can change it, so the default case can restore
    // it.
    startLevel = logger.getLevel();

    this.server      = server;
    this.serviceName = name;

    // The name is returned unchanged.
    return serviceName;
  }

  ///////////////////////////////////////////////////////////////////////////
  //
  //  NotificationListener methods
    /**
         * Called when a notification has been received.
         * @param notification Notification received
         * @param handback Helper object for client defined state
         */
  public void handleNotification(Notification notification, Object handback) {
    logger.fine("SessionCheckerMBean notification of event");
    // Any notification, of any type, starts a full expiry pass.
    removeExpired();
  }
}
