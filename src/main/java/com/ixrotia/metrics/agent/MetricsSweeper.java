package com.ixrotia.metrics.agent;

import com.ixrotia.entitlement.EntitlementManager;
import com.ixrotia.metrics.agent.mbeans.monitor.SessionManager;
import com.garderen.portal.log.LogWrapper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.management.JMException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
 * This class sets up the timer for persisting runtime agent data to
 * the local repository.  It also interfaces with MetricsSubmmiter, which
 * submit data to IMP systems.
 *
  */
public class MetricsSweeper
    implements NotificationListener, NotificationFilter, PropertyChangeListener {

  private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.metrics.agent.MetricsSweeper"), "com.ixrotia.metrics.agent");
  /**
   * Hours. getStartTime() divides by this value, so it must be at least 1 before that runs;
   * reset() returns early otherwise.
   */
  private int interval = 24; // hours
  private Date closeTime;
  private Date startTime;
  private int reportId;
  private ObjectName timerName = null;
  private MetricsSubmitter submitter = null;

  /**
   * Constructor
   *
   */
  protected MetricsSweeper() {
    EntitlementManager manager = EntitlementManager.getInstance();
    // A change to metricsInterval reaches propertyChange(), which reschedules through reset().
    manager.addPropertyChangeListener("metricsInterval", this);

    reset();
  }

  /**
   * This method sets up timer.
   *
   */
  protected void reset() {
    EntitlementManager manager = EntitlementManager.getInstance();
    interval = manager.getMetricsInterval();
    echo("Metrics Reporting interval is: " + interval);
    // Zero or a negative value turns sweeping off. Any notification already registered stays in
    // place.
    if (interval < 1) {
      return;
    }

    startTime = getStartTime();
    closeTime = getCloseTime();
    // Hours since the epoch at the start of the window. A start 86,400,000 ms after the epoch
    // gives id 24.
    reportId = (int) (startTime.getTime() / (1000 * 60 * 60));

    MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
    try {
      this.timerName = new ObjectName("Metrics:name=Timer");
        //remove if there exists any notification set
      Object[] pams = new Object[] { getClass().getName() };
      String[] signatures = new String[] {"java.lang.String"};
      // Clears the previous sweep schedule, so every reset leaves a single periodic notification
      // of this type.
      Vector notifications = (Vector) server.invoke(timerName, "getNotificationIDs", pams, signatures);
      if (notifications.size() != 0)
      {
        server.invoke(timerName, "removeNotifications", pams, signatures);
      }
      // First fires at closeTime, then every interval hours. The 60L forces long arithmetic; 24
      // hours gives 86,400,000 ms.
      Object[] pams2 = new Object[] { getClass().getName(), "Message", null, closeTime , new Long(interval*60L*60*1000)};
      String[] signatures2 = new String[] {"java.lang.String", "java.lang.String", "java.lang.Object", "java.util.Date", "long"};
      server.invoke(timerName, "addNotification", pams2, signatures2);
      
      echo("[MetricsSweeper].[reset] Adding listener to the Metrics Timer MBean...");
      try {
        server.removeNotificationListener(timerName, this);
      } catch (ListenerNotFoundException e) {
        // not registered yet
      }
      server.addNotificationListener(timerName, this, this, null);
      echo("[MetricsSweeper].[reset] Listener added");

      submitter = new MetricsSubmitter();

    } catch (JMException e) {
      LOG.error("[agent].[MetricsSweeper].reset " + e.getMessage(), e);
    }
  }


  /**
   * This method persists the agent data into local repository and schedules
   * the submitter for the report that has just closed.
   *
   * @param  notification   notification
   */
  public void handleNotification(Notification notification, Object handback) {
    if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
      StringBuffer message = new StringBuffer(256);
      message.append(
        "[MetricsSweeper].[handleNotification] RECEIVED Notification: ");
      message.append("(SOURCE = ").append(notification.getSource());
      message.append(") (TYPE = ").append(notification.getType());
      message.append(") (TIME STAMP = ").append(new Date(notification.getTimeStamp()));
      message.append(") (User Data = ").append(notification.getUserData());
      message.append(") (Message = ").append(notification.getMessage());
      message.append(") (Sequence = ").append(notification.getSequenceNumber()).append(")");
      echo(message.toString());
    }

    // The timer is shared with MetricsSubmitter, so only this class's type may trigger a sweep.
    if (!notification.getType().equals(getClass().getName())) {
      // only submit report when the sweep-timer alerts
      return;
    }

    // sweeping is turned off while the interval is below 1
    if (interval < 1) {
      return;
    }

    submitReport();
  }


  /**
   * Data is persisted before the submitter is scheduled, and the submitter receives the closing
   * reportId before it is advanced to the next window.
   */
  private void submitReport() {
    DataPersister persister = MetricsAgent.getInstance().getDataPersister();
    persister.persist();

    //call submitter
    submitter.reset(reportId);

    //reset
    startTime = getStartTime();
    closeTime = getCloseTime();
    // The next window is computed from the current clock, not from the old closeTime.
    reportId = (int) (startTime.getTime() / (1000 * 60 * 60));

    MetricsDataUtil dataUtil = MetricsDataUtil.getInstance();
    dataUtil.reload();

    // start counting concurrent users afresh for the new report
    SessionManager.getInstance().resetConcurrentUsers();
  }

  protected Date getStartTime() {
    Calendar cal = Calendar.getInstance();
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    // Rounds the hour down to a multiple of interval. With interval 6, hour 14 becomes 12. An
    // interval of 24 or more always gives midnight.
    hour = (hour / interval) * interval;

    // always set to the beginning of the hour
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal.getTime();
  }

  protected Date getCloseTime() {
    // closeTime refers to the time when the report is closed
    long close = startTime.getTime() + interval*60L*60*1000;

    return new Date(close);
  }

  protected int getReportId() {
    return reportId;
  }

  protected int getReportInterval() {
    return interval;
  }

  private static void echo(String s) {
    LOG.debug(s);
  }

  /**
   * This method checks to see if the specified notification is enabled.
   *
   * @param  notification The JMX notification.
   *
   * @return <code>true</code> if the notification is enabled; <code>false</code> otherwise.
   */
  public boolean isNotificationEnabled(Notification notification) {
    boolean enable = false;
    if (notification!=null) {
      if (notification.getType().equals(getClass().getName())) enable = true;
    }
    return enable;
  }

  /**
   * This method receives property change events.
   *
   * @param  evt  The property change event.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // The new value must be an Integer. reset() reads the interval again from EntitlementManager,
    // and that value is the one that takes effect.
    Integer inter = (Integer)evt.getNewValue();
    interval = inter.intValue();
         
    reset();
  }

    /**
     * 
     * A friendlier Class.forName that throws a NoClassDefFoundError if the
     * requested class isn't there.
     * 
     * @param className the fully qualified class name
     * @return the loaded class
     */
    static Class classForName(String className) {
        // Rethrown as an unchecked error because the static LOG initializer calls this.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
