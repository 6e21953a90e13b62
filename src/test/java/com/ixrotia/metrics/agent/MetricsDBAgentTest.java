package com.ixrotia.metrics.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrotia.metrics.data.IncrementalIntMetricsLogElement;
import com.ixrotia.users.PortalInstallFixture;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.junit.Test;

/**
 * A report whose interval has ended is archived (DataTransporter, as the submitter hands it on)
 * into the tables that config/metrics_map.xml gives its name spaces, listed with its interval as
 * MetricsDBAgent's main lists it, and read back as a past report.
 */
public class MetricsDBAgentTest {

    @Test
    public void aFinishedReportIsArchivedListedWithItsIntervalAndReadBack() throws Exception {
        PortalInstallFixture.installTables();
        MetricsAgent agent = MetricsAgent.getInstance();
        agent.getDataPersister().persist();
        // The current report's log becomes that of the interval before, as a run then left it.
        int past = agent.getReportId() - agent.getReportInterval();
        Connection connection = MetricsDBManager.getLogDBConnection();
        try {
            PreparedStatement update = connection.prepareStatement("UPDATE MetricsLog SET reportid = ? WHERE reportid = ?");
            update.setInt(1, past);
            update.setInt(2, agent.getReportId());
            assertTrue(update.executeUpdate() > 0);
        } finally {
            MetricsDBManager.returnLogDBConnection(connection);
        }

        DataTransporter.transport();
        assertEquals(Integer.valueOf(agent.getReportInterval()), MetricsDBAgent.getHistoricalReportIdsAndIntervals().get(Integer.valueOf(past)));
        String xml = Reporter.getMetricsReport(past).toXML(" ");
        assertTrue(xml, xml.contains("DB=\"HSQL Database Engine\"") && xml.contains("<com.ixrotia.metrics.server SerialNumber="));
    }

    @Test
    public void aCounterWhoseFirstValueIsMinusOneKeepsCounting() throws Exception {
        PortalInstallFixture.installTables();
        AttributeList keys = new AttributeList();
        keys.add(new Attribute("Counter", "starts-at-minus-one"));
        MetricsDBAgent.persistMetricsElement(new IncrementalIntMetricsLogElement("test.counter", keys, "Count", -1));
        MetricsDBAgent.persistMetricsElement(new IncrementalIntMetricsLogElement("test.counter", keys, "Count", 3));
        keys.add(new Attribute("--", "--"));
        keys.add(new Attribute("--", "--"));
        assertEquals(Collections.singletonList(new Attribute("Count", Integer.valueOf(2))),
                MetricsDBAgent.getAttributesFromMetricsLog("test.counter", keys, MetricsAgent.getInstance().getReportId()));
    }
}
