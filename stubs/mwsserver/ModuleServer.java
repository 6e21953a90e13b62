/*
 * The constructor maps each pair in TYPES, a wire name followed by a class name under
 * com.ixrotia.mws.model, to one shared bean translator, so construction fails with
 * ClassNotFoundException if any listed class is absent. Each request to /mws is parsed as a SOAP
 * envelope, and the name of its body call picks a branch in answer. The result goes back as the
 * response parameter of a container named after the call plus Response. Any exception while
 * parsing or answering, an unknown call name included, becomes a server fault sent with status
 * 500. A failure while rendering the reply is rethrown as an IOException.
 */
package mwsserver;

import com.ixrotia.mws.model.ProtocolDescriptor;
import com.ixrotia.mws.model.PropertySet;
import com.ixrotia.mws.model.ServiceVersionDescriptor;
import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorRequest;
import com.ixrotia.mws.model.version1_0.ConfigurationDescriptorResponse;
import com.ixrotia.mws.model.version1_0.Content;
import com.ixrotia.mws.model.version1_0.ModuleConfigurationMigrationRequest;
import com.ixrotia.mws.model.version1_0.ModuleConfigurationMigrationResponse;
import com.ixrotia.mws.model.version1_0.ParameterSet;
import com.ixrotia.mws.model.version1_0.UserConfigurationMigrationRequest;
import com.ixrotia.mws.model.version1_0.UserConfigurationMigrationResponse;
import com.ixrotia.mws.model.version1_0.View;
import com.ixrotia.mws.model.version1_0.ViewInfo;
import com.ixrotia.mws.model.version1_0.ViewRequest;
import com.ixrotia.mws.model.version1_0.ViewResponse;
import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.model.Body;
import com.ixrotia.soap.model.Container;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.model.Fault;
import com.ixrotia.soap.translation.EnvelopeTranslator;
import com.ixrotia.soap.translation.GenericBeanTranslator;
import com.ixrotia.soap.translation.TranslatorRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.Enumeration;

/**
 * Stand-in for a remote module web service (MWS) server, which cannot be had. It serves one
 * module, "echo", over SOAP on localhost, reading and writing envelopes with the portal's own
 * SOAP translation. The module describes itself (getConfigurationDescriptor), renders its one
 * view as an HTML list of the request's parameters and module properties (getView), and keeps
 * stored configuration as it is on migration. Run: java mwsserver.ModuleServer [port]; the
 * portal's MWS address is then http://localhost:port/mws.
 */
public class ModuleServer implements HttpHandler {

    public static final String MWS_NAMESPACE = "http://www.ixrotia.com/soap/mws";

    /** The service name this module answers to, and the namespace of its unique QName. */
    public static final String SERVICE_NAME = "urn:mwsserver:echo";

    /** Wire names of the MWS model classes, as the portal's SOAP client registers them. */
    private static final String[] TYPES = {
        "content", "version1_0.Content", "group", "version1_0.Group", "group-info", "version1_0.GroupInfo",
        "look-and-feel-config", "version1_0.LookAndFeelConfig", "module-info", "version1_0.ModuleInfo",
        "page", "version1_0.Page", "page-info", "version1_0.PageInfo", "parameter", "version1_0.Parameter",
        "parameter-set", "version1_0.ParameterSet", "permission", "version1_0.Permission",
        "permission-set", "version1_0.PermissionSet", "process-config", "version1_0.ProcessConfig",
        "property", "Property", "property-set", "PropertySet", "server-info", "version1_0.ServerInfo",
        "user-info", "version1_0.UserInfo", "view", "version1_0.View", "view-info", "version1_0.ViewInfo",
        "view-request", "version1_0.ViewRequest", "view-response", "version1_0.ViewResponse",
        "instance-invalidation-response", "version1_0.InstanceInvalidationResponse",
        "configuration-descriptor-request", "version1_0.ConfigurationDescriptorRequest",
        "configuration-descriptor-response", "version1_0.ConfigurationDescriptorResponse",
        "protocol-descriptor", "ProtocolDescriptor", "cache-invalidation-set", "version1_0.CacheInvalidationSet",
        "cache-invalidation-filter", "version1_0.CacheInvalidationFilter", "locale-info", "version1_0.LocaleInfo",
        "entitlement", "version1_0.Entitlement",
        "module-configuration-migration-request", "version1_0.ModuleConfigurationMigrationRequest",
        "module-configuration-migration-response", "version1_0.ModuleConfigurationMigrationResponse",
        "user-configuration-migration-request", "version1_0.UserConfigurationMigrationRequest",
        "user-configuration-migration-response", "version1_0.UserConfigurationMigrationResponse",
        "document-set", "version1_0.DocumentSet", "document", "version1_0.Document",
        "billing-event-set", "BillingEventSet", "billing-event", "BillingEvent",
        "service-version-descriptor", "ServiceVersionDescriptor"};

    private final HttpServer server;
    private final TranslatorRegistry registry = new TranslatorRegistry();

    public ModuleServer(int port) throws IOException, ClassNotFoundException {
        GenericBeanTranslator beans = new GenericBeanTranslator();
        for (int i = 0; i < TYPES.length; i += 2) {
            registry.registerTranslator(new QName(MWS_NAMESPACE, TYPES[i]), Class.forName("com.ixrotia.mws.model." + TYPES[i + 1]), beans);
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/mws", this);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        EnvelopeTranslator translator;
        Envelope answer = new Envelope();
        answer.setBody(new Body());
        try {
            translator = (EnvelopeTranslator) registry.getTranslator(Constants.QNAME_ENVELOPE);
            Envelope request = new Envelope();
            SAXHandler parser = new SAXHandler(new InputStreamReader(exchange.getRequestBody(), "UTF8"));
            parser.init(new AssociationHandler(null, request, translator, registry));
            parser.parse();
            Container call = request.getBody().getContents();
            String name = call.getQName().getName();
            Container reply = new Container(new QName(call.getQName().getNamespace(), name + "Response"), MWS_NAMESPACE);
            reply.addParameter("response", answer(name, call.getParameter("request")));
            answer.getBody().setContents(reply);
        } catch (Exception e) {
            Fault fault = new Fault();
            fault.setFaultCode(Constants.FAULT_CODE_SERVER);
            fault.setFaultString(e.toString());
            answer.getBody().setFault(fault);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Writer w = new OutputStreamWriter(bytes, "UTF8");
        try {
            ((EnvelopeTranslator) registry.getTranslator(Constants.QNAME_ENVELOPE)).render(w, answer, registry);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        w.flush();
        exchange.getResponseHeaders().set("Content-Type", Constants.HEADERVAL_CONTENT_TYPE_WITH_CHARSET);
        exchange.sendResponseHeaders(answer.getBody().getFault() == null ? 200 : 500, bytes.size());
        OutputStream out = exchange.getResponseBody();
        out.write(bytes.toByteArray());
        out.close();
    }

    private Object answer(String name, Object request) throws Exception {
        if ("getConfigurationDescriptor".equals(name)) {
            ConfigurationDescriptorRequest r = (ConfigurationDescriptorRequest) request;
            ConfigurationDescriptorResponse d = new ConfigurationDescriptorResponse();
            d.setProtocolDescriptor(r.getProtocolDescriptor());
            d.setName("Echo");
            d.setDescription("Shows the parameters and properties it is called with");
            d.setKeywords("echo");
            d.setBaseProperties(r.getBaseProperties());
            ServiceVersionDescriptor version = new ServiceVersionDescriptor();
            version.setUniqueQName(new QName(SERVICE_NAME, "echo"));
            version.setMajorVersion(1);
            d.setServiceVersionDescriptor(version);
            ViewInfo views = new ViewInfo();
            views.addView(new View("main", null, 0, true));
            d.setViewInfo(views);
            return d;
        } else if ("getView".equals(name)) {
            ViewRequest r = (ViewRequest) request;
            StringBuffer html = new StringBuffer("<dl class=\"echo\">");
            ParameterSet params = r.getParameters();
            for (Enumeration e = params.getParameterNames(); e.hasMoreElements();) {
                String p = (String) e.nextElement();
                html.append("<dt>").append(escape(p)).append("</dt><dd>").append(escape(params.getParameter(p))).append("</dd>");
            }
            PropertySet props = r.getModuleInfo().getModuleProperties();
            for (Enumeration e = props.getPropertyNames(); e.hasMoreElements();) {
                String p = (String) e.nextElement();
                html.append("<dt>").append(escape(p)).append("</dt><dd>").append(escape(props.getProperty(p))).append("</dd>");
            }
            ViewResponse v = new ViewResponse();
            v.setProtocolDescriptor(new ProtocolDescriptor());
            v.setContent(new Content(html.append("</dl>").toString()));
            return v;
        } else if ("getModuleConfigurationMigration".equals(name)) {
            ModuleConfigurationMigrationResponse m = new ModuleConfigurationMigrationResponse();
            m.setProtocolDescriptor(((ModuleConfigurationMigrationRequest) request).getProtocolDescriptor());
            return m;
        } else if ("getUserConfigurationMigration".equals(name)) {
            UserConfigurationMigrationResponse m = new UserConfigurationMigrationResponse();
            m.setProtocolDescriptor(((UserConfigurationMigrationRequest) request).getProtocolDescriptor());
            return m;
        }
        throw new IllegalArgumentException("unknown request " + name);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    public static void main(String[] args) throws Exception {
        ModuleServer server = new ModuleServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.start();
        System.out.println("MWS stand-in serving http://localhost:" + server.getPort() + "/mws (service " + SERVICE_NAME + ")");
    }
}
