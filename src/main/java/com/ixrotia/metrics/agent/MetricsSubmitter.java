/*
 * Submits a metrics report to the messaging service at a random moment, driven by a shared JMX
 * timer MBean. The constructor registers this object as both listener and filter on
 * "Metrics:name=Timer". reset(int) stores the report ID and schedules a single timer notification
 * whose type is this class's name. The listener's filter admits only that type, and
 * handleNotification then calls submit. submit marks the report as submitted in MetricsLock, sends
 * it and commits in one transaction. It then transports the report's data and re-sends every
 * historical report.
 */
package com.ixrotia.metrics.agent;

import com.ixrotia.messaging.client.MessageClient;
import com.ixrotia.metrics.data.MetricsReport;
import com.garderen.portal.log.LogWrapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.OperationsException;

public class MetricsSubmitter implements NotificationListener,
    NotificationFilter {
    private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.metrics.agent.MetricsSubmitter"), "com.ixrotia.metrics.agent");
    Random randomGenerator = new Random();
    /**
     * Width of the random submission window, in hours.
     */
    int delayRange = 1;
    /**
     * Fixed delay, in hours, added before the random window starts.
     */
    int initialDelay = 0;
    /**
     * Written by reset and read later by submit, so the report sent is the one from the latest
     * reset call.
     */
    int reportId;
    ObjectName timerName = null;

    /**
     * Creates a new MetricsSubmitter object.
     */
    public MetricsSubmitter() {
        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();

        try {
            this.timerName = new ObjectName("Metrics:" + "name=Timer");
            echo(
                "[MetricsSubmitter].[reset] Adding listener to the Metrics Timer MBean...");
            // Passing this as the filter means isNotificationEnabled decides which timer events
            // reach handleNotification; the handback is null.
            server.addNotificationListener(this.timerName, this, this, null);
            echo("[MetricsSubmitter].[reset] Listener added");
        } catch (OperationsException e) {
            LOG.error(
                "[agent].[MetricsSubmitter].constructor " + e.getMessage(), e);
        }
    }

    /**
     * Schedules a single submission of the given report after a random delay.
     *
     * @param reportId the report to submit
     */
    public void reset(int reportId) {
        MBeanServer server = MetricsAgent.getInstance().getMBeanServer();
        this.reportId = reportId;

        float span = randomGenerator.nextFloat();
        // With the defaults, a draw of 0.25 gives 0.25 * 3600000 * 1 = 900000 ms, which is 15
        // minutes.
        span = span * (60 * 60 * 1000) * delayRange;
        // The 60L literal keeps the hour arithmetic in long, and the cast truncates the fractional
        // milliseconds.
        long delayMillis = 60L * 60 * 1000 * initialDelay + (long) span;
        echo("Submitter will submit in :" + (delayMillis / (60 * 1000)) +
            " minutes");

        Date start = new Date(System.currentTimeMillis() + delayMillis);

        try {
            Object[] pams = new Object[] { getClass().getName() };
            String[] signatures = new String[] { "java.lang.String" };
            Vector notifications = (Vector) server.invoke(this.timerName,
                    "getNotificationIDs", pams, signatures);

            // Any pending notification of this type is removed first, so at most one submission
            // stays scheduled per submitter type.
            if (notifications.size() != 0) {
                server.invoke(this.timerName, "removeNotifications", pams,
                    signatures);
            }

            Object[] pams2 = new Object[] {
                    getClass().getName(), "Message", null, start
                };
            String[] signatures2 = new String[] {
                    "java.lang.String", "java.lang.String", "java.lang.Object",
                    "java.util.Date"
                };
            // No period is given, so the timer fires once, at start.
            server.invoke(this.timerName, "addNotification", pams2, signatures2);
        } catch (JMException e) {
            LOG.error("[agent].[MetricsSubmitter].reset " + e.getMessage(), e);
        }
    }

    /**
     *  Submits metrics report to VIP-DAS if not submitted.
     */
    public void handleNotification(Notification notification, Object handback) {
        if (LOG.willLogAtLevel(LogWrapper.DEBUG)) {
            StringBuffer message = new StringBuffer(256);
            message.append(
                "[MetricsSubmitter].[handleNotification] RECEIVED Notification: ");
            message.append("(SOURCE = ").append(notification.getSource());
            message.append(") (TYPE = ").append(notification.getType());
            message.append(") (TIME STAMP = ").append(new Date(
                    notification.getTimeStamp()));
            message.append(") (User Data = ").append(notification.getUserData());
            message.append(") (Message = ").append(notification.getMessage());
            message.append(") (Sequence = ").append(
                notification.getSequenceNumber()).append(")");
            echo(message.toString());
        }

        // Repeats the filter's type check, so other timer notifications delivered here are
        // ignored.
        if (notification.getType().equals(getClass().getName())) {
            submit();
        }
    }

    private void submit() {
        try {
            // An already submitted report skips everything below, including transport and the
            // historical resubmission.
            if (MetricsDBAgent.isReportSubmitted(this.reportId)) {
                return;
            }
        } catch (SQLException e) {
            LOG.error("[agent].[MetricsSubmitter].submit " + e.getMessage(), e);
            return;
        }

        Connection db = null;
        boolean oldAutoCommit = true;
        String changeStatus = "Update MetricsLock set status = ? where reportid = ?";
        PreparedStatement update = null;

        try {
            // Passes 120000, which is two minutes in milliseconds.
            db = MetricsDBManager.getLogDBConnection(1000 * 60 * 2);
            oldAutoCommit = db.getAutoCommit();
            // Autocommit is turned off so the status change is committed only after send returns;
            // if anything before commit throws, the finally block rolls the status change back.
            db.setAutoCommit(false);
            update = db.prepareStatement(changeStatus);
            update.setString(1, "Submitted");
            update.setInt(2, this.reportId);
            update.executeUpdate();

            MetricsReport report = Reporter.getMetricsReport(this.reportId);
            MetricsEvent event = new MetricsEvent(report.toXML(" "));
            LOG.debug(event.toXMLString());

            MessageClient messageClient = MessageClient.getInstance();
            messageClient.send(event, true);
            db.commit();
        } catch (SQLException e) {
            LOG.error("[agent].[MetricsSubmitter].submit " + e.getMessage(), e);

            try {
                if (db != null) {
                    db.rollback();
                    db.setAutoCommit(oldAutoCommit);
                    // A connection that failed goes back through the bad-connection path and is
                    // nulled, so the finally block does not return it a second time.
                    MetricsDBManager.returnBadLogDBConnection(db);
                    db = null;
                }

                // Returning here skips transport and historical resubmission after a database
                // error; the finally block still closes the statement.
                return;
            } catch (SQLException ne) {
                return;
            }
        } finally {
            if (update != null) {
                MetricsDBManager.closeStatement(update);
            }

            try {
                if (db != null) {
                    // Work not committed is rolled back, then autocommit is restored before the
                    // connection goes back to the pool, so the next borrower gets its original mode.
                    db.rollback();
                    // After a successful commit the rollback has nothing to undo, so this path
                    // only restores the mode and returns the connection.
                    db.setAutoCommit(oldAutoCommit);
                    MetricsDBManager.returnLogDBConnection(db);
                    db = null;
                }
            } catch (SQLException ne) {
                LOG.error("[agent].[MetricsSubmitter].submit " + ne.getMessage(), ne);

                try {
                    // If rollback or the autocommit restore fails, the connection is handed back
                    // as bad instead.
                    MetricsDBManager.returnBadLogDBConnection(db);
                } catch (Exception re) {
                    LOG.error("[agent].[MetricsSubmitter].submit " + re.getMessage(), re);
                }
            }
        }

        // Runs after the commit, and also when only the cleanup in the finally block failed.
        DataTransporter.transport(this.reportId);

        /* resubmitting historical metricslog*/
        submitHistoricalReport();
    }

    private void submitHistoricalReport() {
        // Each listed ID is sent and transported without a submitted check or lock update; the
        // list must hold Integer values.
        List reportIds = MetricsDBAgent.getHistoricalLogReportIds();
        Iterator it = reportIds.iterator();

        while (it.hasNext()) {
            Integer ID = (Integer) it.next();
            int reportId = ID.intValue();

            MetricsReport report = Reporter.getMetricsReport(reportId);
            MetricsEvent event = new MetricsEvent(report.toXML(" "));
            LOG.debug(event.toXMLString());

            MessageClient messageClient = MessageClient.getInstance();
            messageClient.send(event, true);

            DataTransporter.transport(reportId);
        }
    }

    private static void echo(String s) {
        LOG.debug(s);
    }

    public boolean isNotificationEnabled(Notification notification) {
        // A null notification is rejected rather than dereferenced.
        if (notification == null) {
            return false;
        }

        if (notification.getType().equals(getClass().getName())) {
            return true;
        }

        return false;
    }

    /**
     * Schedules a timed submission for the current report, persists the agent data, then submits
     * at once. When metrics are disabled, it does nothing.
     */
    public static void main(String[] args) {
        MetricsAgent agent = MetricsAgent.getInstance();

        if (!agent.isMetricsEnabled()) {
            return;
        }

        MetricsSubmitter submitter = new MetricsSubmitter();
        submitter.reset(MetricsAgent.getInstance().getReportId());

        DataPersister persister = MetricsAgent.getInstance().getDataPersister();
        persister.persist();

        submitter.submit();
    }
    
    /**
     * Turns a missing class into an unchecked error, so the static LOG initializer can call it
     * without a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
