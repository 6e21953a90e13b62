package oasis.names.tc.wsrp.v1.producer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import oasis.names.tc.wsrp.v1.bind.WSRPBindingStub;
import oasis.names.tc.wsrp.v1.types.BlockingInteractionResponse;
import oasis.names.tc.wsrp.v1.types.CookieProtocol;
import oasis.names.tc.wsrp.v1.types.DestroyFailed;
import oasis.names.tc.wsrp.v1.types.DestroyPortletsResponse;
import oasis.names.tc.wsrp.v1.types.InvalidHandleFault;
import oasis.names.tc.wsrp.v1.types.InvalidRegistrationFault;
import oasis.names.tc.wsrp.v1.types.LocalizedString;
import oasis.names.tc.wsrp.v1.types.MarkupContext;
import oasis.names.tc.wsrp.v1.types.MarkupParams;
import oasis.names.tc.wsrp.v1.types.MarkupResponse;
import oasis.names.tc.wsrp.v1.types.MarkupType;
import oasis.names.tc.wsrp.v1.types.MissingParametersFault;
import oasis.names.tc.wsrp.v1.types.NamedString;
import oasis.names.tc.wsrp.v1.types.PortletContext;
import oasis.names.tc.wsrp.v1.types.PortletDescription;
import oasis.names.tc.wsrp.v1.types.RegistrationContext;
import oasis.names.tc.wsrp.v1.types.RegistrationData;
import oasis.names.tc.wsrp.v1.types.RegistrationState;
import oasis.names.tc.wsrp.v1.types.ReturnAny;
import oasis.names.tc.wsrp.v1.types.ServiceDescription;
import oasis.names.tc.wsrp.v1.types.UpdateResponse;
import oasis.names.tc.wsrp.v1.types.UserContext;
import oasis.names.tc.wsrp.v1.types._clonePortlet;
import oasis.names.tc.wsrp.v1.types._destroyPortlets;
import oasis.names.tc.wsrp.v1.types._getMarkup;
import oasis.names.tc.wsrp.v1.types._getServiceDescription;
import oasis.names.tc.wsrp.v1.types._modifyRegistration;
import oasis.names.tc.wsrp.v1.types._performBlockingInteraction;

import org.apache.axis.MessageContext;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.constants.Use;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

/**
 * Stand-in for a remote WSRP 1.0 producer, run on this machine: an Axis 1.4 SOAP server offering
 * the four WSRP services at http://localhost:PORT/axis/services/ with one portlet, "greeting",
 * and its clones. It answers getServiceDescription, register, getMarkup and
 * performBlockingInteraction (and clonePortlet and destroyPortlets, which a portlet instance
 * needs). The markup is computed from the request: it greets the user, names the mode and window
 * state, shows the message the last action sent (kept as the navigational state) and carries WSRP
 * rewrite URLs for an action, a render and a resource. The resource, the portlet's stylesheet
 * greeting.css, is served over plain HTTP from a second port on localhost.
 * Run: java oasis.names.tc.wsrp.v1.producer.WSRPProducerStandIn [port] (default 8090).
 */
public class WSRPProducerStandIn {
    public static final String PORTLET_HANDLE = "greeting";

    private static final String[] SERVICES = { "WSRPServiceDescriptionService", "WSRPRegistrationService", "WSRPBaseService",
        "WSRPPortletManagementService" };

    private static final Set REGISTRATIONS = Collections.synchronizedSet(new HashSet());

    private static final Set CLONES = Collections.synchronizedSet(new HashSet());

    private static int counter;

    /**
     * The port of the HTTP server that serves the portlet's resources, set by start.
     */
    private static int resourcePort;

    private static final String STYLESHEET = "div.greeting { border: 1px solid #999; padding: 4px }\n";

    public ServiceDescription getServiceDescription(_getServiceDescription request) {
        MarkupType markupType = new MarkupType();
        markupType.setMimeType("text/html");
        markupType.setModes(new String[] { "wsrp:view", "wsrp:help" });
        markupType.setLocales(new String[] { "en" });
        PortletDescription portlet = new PortletDescription();
        portlet.setPortletHandle(PORTLET_HANDLE);
        portlet.setGroupID("greetings");
        portlet.setTitle(text("Greeting"));
        portlet.setDisplayName(text("Greeting portlet"));
        portlet.setDescription(text("Greets the user and shows the last message sent to it"));
        portlet.setMarkupTypes(new MarkupType[] { markupType });
        ServiceDescription description = new ServiceDescription();
        description.setRequiresRegistration(true);
        description.setRequiresInitCookie(CookieProtocol.none);
        description.setOfferedPortlets(new PortletDescription[] { portlet });
        return description;
    }

    public RegistrationContext register(RegistrationData registrationData) throws MissingParametersFault {
        if (registrationData == null || registrationData.getConsumerName() == null) {
            throw new MissingParametersFault();
        }
        RegistrationContext context = new RegistrationContext();
        context.setRegistrationHandle(registrationData.getConsumerName() + "#" + next());
        REGISTRATIONS.add(context.getRegistrationHandle());
        return context;
    }

    /**
     * Only checks the registration handle and returns an empty state; the new registration data in
     * the request is neither read nor stored, unlike a WSRP producer, which updates the
     * registration with it.
     */
    public RegistrationState modifyRegistration(_modifyRegistration request) throws InvalidRegistrationFault {
        checkRegistration(request.getRegistrationContext());
        return new RegistrationState();
    }

    public ReturnAny deregister(RegistrationContext registrationContext) throws InvalidRegistrationFault {
        checkRegistration(registrationContext);
        REGISTRATIONS.remove(registrationContext.getRegistrationHandle());
        return new ReturnAny();
    }

    public MarkupResponse getMarkup(_getMarkup request) throws InvalidRegistrationFault, InvalidHandleFault {
        checkRegistration(request.getRegistrationContext());
        checkHandle(request.getPortletContext());
        MarkupParams params = request.getMarkupParams();
        UserContext user = request.getUserContext();
        String message = params.getNavigationalState();
        StringBuffer markup = new StringBuffer("<div class=\"greeting\"><p>Hello ");
        markup.append(escape(user == null ? "guest" : user.getUserContextKey()));
        markup.append(" (").append(params.getMode()).append(", ").append(params.getWindowState()).append(")</p>");
        if (message != null && message.length() > 0) {
            markup.append("<p>Last message: ").append(escape(message)).append("</p>");
        }
        markup.append("<form method=\"post\" action=\"wsrp_rewrite?wsrp-urlType=blockingAction&amp;wsrp-interactionState=say/wsrp_rewrite\">");
        markup.append("<input name=\"wsrp_rewrite_message\"/><input type=\"submit\"/></form>");
        markup.append("<a href=\"wsrp_rewrite?wsrp-urlType=render&amp;wsrp-mode=wsrp:help/wsrp_rewrite\">Help</a>");
        markup.append("<link rel=\"stylesheet\" href=\"wsrp_rewrite?wsrp-urlType=resource&amp;wsrp-url=");
        markup.append(URLEncoder.encode("http://localhost:" + resourcePort + "/greeting.css"));
        markup.append("&amp;wsrp-requiresRewrite=false/wsrp_rewrite\"/></div>");
        MarkupContext context = new MarkupContext();
        context.setMimeType("text/html");
        context.setMarkupString(markup.toString());
        context.setRequiresUrlRewriting(Boolean.TRUE);
        context.setPreferredTitle("Greeting");
        MarkupResponse response = new MarkupResponse();
        response.setMarkupContext(context);
        return response;
    }

    /**
     * Takes the form parameter whose name ends in "message" as the new navigational state.
     */
    public BlockingInteractionResponse performBlockingInteraction(_performBlockingInteraction request)
        throws InvalidRegistrationFault, InvalidHandleFault {
        checkRegistration(request.getRegistrationContext());
        checkHandle(request.getPortletContext());
        UpdateResponse update = new UpdateResponse();
        NamedString[] form = request.getInteractionParams() == null ? null : request.getInteractionParams().getFormParameters();
        for (int i = 0; form != null && i < form.length; i++) {
            if (form[i].getName().endsWith("message")) {
                update.setNavigationalState(form[i].getValue());
            }
        }
        BlockingInteractionResponse response = new BlockingInteractionResponse();
        response.setUpdateResponse(update);
        return response;
    }

    public PortletContext clonePortlet(_clonePortlet request) throws InvalidRegistrationFault, InvalidHandleFault {
        checkRegistration(request.getRegistrationContext());
        checkHandle(request.getPortletContext());
        PortletContext clone = new PortletContext();
        clone.setPortletHandle(PORTLET_HANDLE + "." + next());
        clone.setPortletState(request.getPortletContext().getPortletState());
        CLONES.add(clone.getPortletHandle());
        return clone;
    }

    public DestroyPortletsResponse destroyPortlets(_destroyPortlets request) throws InvalidRegistrationFault {
        checkRegistration(request.getRegistrationContext());
        String[] handles = request.getPortletHandles();
        java.util.List failed = new java.util.ArrayList();
        for (int i = 0; handles != null && i < handles.length; i++) {
            if (!CLONES.remove(handles[i])) {
                DestroyFailed failure = new DestroyFailed();
                failure.setPortletHandle(handles[i]);
                failure.setReason("Not a clone: " + handles[i]);
                failed.add(failure);
            }
        }
        DestroyPortletsResponse response = new DestroyPortletsResponse();
        response.setDestroyFailed(failed.isEmpty() ? null : (DestroyFailed[]) failed.toArray(new DestroyFailed[0]));
        return response;
    }

    private static void checkRegistration(RegistrationContext context) throws InvalidRegistrationFault {
        if (context == null || !REGISTRATIONS.contains(context.getRegistrationHandle())) {
            throw new InvalidRegistrationFault();
        }
    }

    private static void checkHandle(PortletContext context) throws InvalidHandleFault {
        if (context == null || !(PORTLET_HANDLE.equals(context.getPortletHandle()) || CLONES.contains(context.getPortletHandle()))) {
            throw new InvalidHandleFault();
        }
    }

    private static synchronized int next() {
        return ++counter;
    }

    private static LocalizedString text(String value) {
        LocalizedString text = new LocalizedString();
        text.setValue(value);
        return text;
    }

    private static String escape(String text) {
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
    }

    /**
     * Starts the producer on the port of this machine's loopback address, in daemon threads, and
     * its resource server on a free port there; returns the server, whose stop stops both.
     */
    public static SimpleAxisServer start(int port) throws Exception {
        SimpleProvider config = new SimpleProvider();
        for (int i = 0; i < SERVICES.length; i++) {
            SOAPService service = new SOAPService(new RPCProvider());
            service.setOption("className", WSRPProducerStandIn.class.getName());
            service.setOption("allowedMethods", "*");
            service.setUse(Use.ENCODED);
            service.setName(SERVICES[i]);
            WSRPBindingStub.registerTypes(service.getTypeMappingRegistry().getOrMakeTypeMapping(Use.ENCODED.getEncoding()));
            config.deployService(new QName(SERVICES[i]), service);
        }
        final HttpServer resources = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        // no lambda here: Axis reads this class's bytecode for the parameter names
        resources.createContext("/greeting.css", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = STYLESHEET.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/css");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        resources.start();
        resourcePort = resources.getAddress().getPort();
        SimpleAxisServer server = new SimpleAxisServer() {
            public void stop() {
                super.stop();
                resources.stop(0);
            }
        };
        server.setMyConfig(config);
        server.setServerSocket(new ServerSocket(port, 50, InetAddress.getByName("localhost")));
        MessageContext context = new MessageContext(server.getAxisServer());
        for (int i = 0; i < SERVICES.length; i++) {
            config.getService(new QName(SERVICES[i])).getInitializedServiceDesc(context);
        }
        server.start(true);
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("WSRP producer stand-in at http://localhost:" + port + "/axis/services/");
        Thread.currentThread().join();
    }
}
