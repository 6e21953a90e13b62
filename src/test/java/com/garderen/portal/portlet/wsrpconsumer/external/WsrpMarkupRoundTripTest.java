/*
 * Drives the WSRP consumer directly against a producer on a free local port, with no portal page
 * in between. After consuming the producer, it makes a remote portlet for the handle "greeting",
 * makes the instance from that portlet, and wraps the instance in a PortletDriverImpl. One proxy
 * WsrpActionRequest serves both getMarkup and performBlockingInteraction and returns the same
 * mutable markupParams, so storing the navigational state returned by the action changes what the
 * next getMarkup sends. Finally it points the instance at an unknown handle and expects a
 * WSRPException.
 */
package com.garderen.portal.portlet.wsrpconsumer.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.RemotePortletFactory;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;
import com.ixrotia.system.SystemManager;
import com.ixrotia.users.PortalInstallFixture;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;

import javax.naming.NamingException;

import oasis.names.tc.wsrp.v1.producer.WSRPProducerStandIn;
import oasis.names.tc.wsrp.v1.types.InteractionParams;
import oasis.names.tc.wsrp.v1.types.MarkupParams;
import oasis.names.tc.wsrp.v1.types.NamedString;
import oasis.names.tc.wsrp.v1.types.RuntimeContext;
import oasis.names.tc.wsrp.v1.types.UserContext;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.wsrp4j.exception.WSRPException;
import org.junit.Test;

/**
 * Consumes the producer stand-in on this machine as the portal does: registers with it, clones its
 * portlet for an instance, renders it, sends it an action and renders it again with the
 * navigational state the action returned.
 */
public class WsrpMarkupRoundTripTest {

    @Test
    public void actionReachesTheProducerAndTheNextMarkupShowsIt() throws Exception {
        // The tables come first, then initialization; a NamingException from the wait is ignored
        // so the test can go on.
        PortalInstallFixture.installTables();
        SystemManager.startSystemInitialization();
        try {
            SystemManager.getSystemManager().waitForInitialization();
        } catch (NamingException otherPartFailed) {
            // the WSRP consumer needs only the database, caches and metastore
        }
        // Gets a free port from the system and releases it so the producer can bind it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        SimpleAxisServer producer = WSRPProducerStandIn.start(port);
        // The finally block stops the producer even when an assertion or call fails.
        try {
            WsrpPortletApplicationSpiImpl application = (WsrpPortletApplicationSpiImpl) WsrpPortletApplicationManagerSpiImpl.getInstance()
                .consumeProducer("http://localhost:" + port + "/axis/services/", "Greetings", "", new ArrayList());
            RemotePortletFactory factory = RemotePortletFactory.getInstance();
            // The inner call makes the portlet for the producer's handle "greeting"; the outer
            // call takes that portlet and gives the instance the driver talks to.
            RemotePortlet instance = factory.getRemotePortlet(application, factory.getRemotePortlet(application, "greeting", "greeting"));
            PortletDriverImpl driver = new PortletDriverImpl(WsrpConsumer.getInstance(), instance, application.getCookieInit());

            final MarkupParams markupParams = new MarkupParams();
            markupParams.setMode("wsrp:view");
            markupParams.setWindowState("wsrp:normal");
            final UserContext user = new UserContext();
            user.setUserContextKey("bob");
            final InteractionParams interaction = new InteractionParams();
            NamedString message = new NamedString();
            // Form field name and value; the second markup is checked for <hi> in escaped form.
            message.setName("p7_message");
            message.setValue("<hi>");
            interaction.setFormParameters(new NamedString[] { message });
            // Answers five getters; every other method returns null.
            WsrpActionRequest request = (WsrpActionRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { WsrpActionRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMarkupParams": return markupParams;
                        case "getUserContext": return user;
                        // A fresh empty RuntimeContext on each call, so nothing set during one
                        // call carries into the next.
                        case "getRuntimeContext": return new RuntimeContext();
                        case "getInteractionParams": return interaction;
                        case "getHttpSessionID": return "session1";
                        default: return null;
                    }
                });

            // First markup, with no navigational state: the initial greeting for bob in view mode
            // and normal state.
            assertTrue(driver.getMarkup(request, "bob").getMarkupContext().getMarkupString()
                .startsWith("<div class=\"greeting\"><p>Hello bob (wsrp:view, wsrp:normal)</p><form"));
            // Puts the action's navigational state into the markupParams that the proxy returns,
            // so the next getMarkup sends it to the producer.
            markupParams.setNavigationalState(driver.performBlockingInteraction(request, "bob").getUpdateResponse().getNavigationalState());
            assertTrue(driver.getMarkup(request, "bob").getMarkupContext().getMarkupString().contains("<p>Last message: &lt;hi&gt;</p>"));

            // Changing the handle on the instance's own portlet context makes the next call target
            // a portlet the producer does not know.
            instance.getPortletContext().setPortletHandle("unknown");
            try {
                driver.getMarkup(request, "bob");
                fail("unknown handle answered");
            } catch (WSRPException exception) {
                // Any other error code fails here; an exception that is not a WSRPException
                // propagates out of the test instead.
                assertEquals(1104, exception.getErrorCode());
            }
        } finally {
            producer.stop();
        }
    }
}
