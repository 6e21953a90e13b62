package com.ixrotia.mws.service.version1_0.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.version1_0.CacheInvalidationFilter;
import com.ixrotia.mws.model.version1_0.CacheInvalidationSet;
import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorRequest;
import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorResponse;
import com.ixrotia.mws.model.version1_0.ParameterSet;
import com.ixrotia.mws.model.version1_0.ViewRequest;
import com.ixrotia.mws.model.version1_0.ViewResponse;
import com.ixrotia.mws.service.MWSAddress;
import com.ixrotia.mws.service.TransmissionFailureException;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.soap.QName;

import java.util.Properties;

import mwsserver.ModuleServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SOAPMWSClientTest {

    private static ModuleServer server;
    private static SOAPMWSCommunicationService client;
    private static MWSAddress address;

    @BeforeClass
    public static void start() throws Exception {
        server = new ModuleServer(0);
        server.start();
        address = new MWSAddress("http://localhost:" + server.getPort() + "/mws", ModuleServer.SERVICE_NAME);
        client = new SOAPMWSCommunicationService();
        Properties props = new Properties();
        props.setProperty("mws_comms_service.soap.type", SOAPMWSCommunicationService.class.getName());
        client.init(new ServiceConfig("mws_comms_service", "soap", props));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void describesAndRendersTheModule() throws Exception {
        PropertySet base = new PropertySet();
        base.addProperty("greeting", "hello");
        // getConfigurationDescriptor sends this, with the portal's server info added
        ConfigurationDescriptorRequest r = new ConfigurationDescriptorRequest();
        r.setProtocolDescriptor(client.getSupportedProtocolDescriptor());
        r.setBaseProperties(base);
        ConfigurationDescriptorResponse d = (ConfigurationDescriptorResponse) client.communicateWithMWSServer(
                address, "getConfigurationDescriptor", r, ConfigurationDescriptorResponse.class);
        assertEquals("Echo", d.getName());
        assertEquals(new QName(ModuleServer.SERVICE_NAME, "echo"), d.getServiceVersionDescriptor().getUniqueQName());
        assertEquals("hello", d.getBaseProperties().getProperty("greeting"));

        ViewRequest request = new ViewRequest();
        request.getModuleInfo().getModuleProperties().addProperty("color", "blue");
        ParameterSet params = request.getParameters();
        params.addParameter("q", "a<b");
        ViewResponse v = (ViewResponse) client.communicateWithMWSServer(address, "getView", request, ViewResponse.class);
        String html = v.getContent().getData();
        assertTrue(html, html.contains("<dt>q</dt><dd>a&lt;b</dd>"));
        assertTrue(html, html.contains("<dt>color</dt><dd>blue</dd>"));
    }

    @Test
    public void filtersForTwoUsersAreBothKept() {
        CacheInvalidationSet set = new CacheInvalidationSet();
        for (String user : new String[] {"12", "34"}) {
            CacheInvalidationFilter filter = new CacheInvalidationFilter();
            filter.setUserFilter(user);
            set.addCacheFilter(filter);
        }
        assertEquals(2, set.getCacheFilters().length);
    }

    @Test
    public void serverFaultBecomesTransmissionFailure() throws Exception {
        try {
            client.communicateWithMWSServer(address, "getNothing", new PropertySet(), PropertySet.class);
            fail();
        } catch (TransmissionFailureException expected) {
        }
    }

    @Test
    public void anInterruptedCallerIsToldAndKeepsItsInterrupt() throws Exception {
        Thread.currentThread().interrupt();
        try {
            client.communicateWithMWSServer(address, "getView", new ViewRequest(), ViewResponse.class);
            fail();
        } catch (TransmissionFailureException expected) {
            assertEquals("Request was interrupted.", expected.getMessage());
        }
        assertTrue(Thread.interrupted());
    }
}
