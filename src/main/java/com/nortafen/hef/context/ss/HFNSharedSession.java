/*
 * Acts as a client for a remote shared-session service reached over Apache SOAP RPC at target URI
 * "urn:SharedSession". The set, get, join, leave, lock and admin calls each build a Call against
 * the URL given to the constructor, invoke it and turn the reply into a Vector, a String or
 * nothing. On a SOAPException or a SOAP fault they log the details and return an empty or null
 * result, never throwing. The joined flag is the only state that changes between calls: a
 * fault-free join sets it and a fault-free leave clears it. The drop methods build HTML and script
 * text that loads client-side applets or an ActiveX component, filled in with a host URL and port
 * values.
 */
package com.nortafen.hef.context.ss;

import com.nortafen.sharedSession.Property;

import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

public class HFNSharedSession {

    /**
     * The logger is named after this class, whose Class object is loaded through loadClass and
     * cached in mSelfClass. That field has no initializer of its own, so this static initializer's
     * assignment to it is not overwritten later in class initialization.
     */
    private static Logger mLogger =
        Logger.getLogger((HFNSharedSession.mSelfClass == null
                ? (HFNSharedSession.mSelfClass = loadClass("com.nortafen.hef.context.ss.HFNSharedSession")) : HFNSharedSession.mSelfClass).getName());

    /**
     * One registry per instance is attached to every Call. Set and Get add the property bean
     * mapping to it before building their calls; the other operations reuse it as it stands.
     */
    private SOAPMappingRegistry smr = new SOAPMappingRegistry();
    /**
     * The same BeanSerializer instance is registered as both serializer and deserializer for the
     * property type.
     */
    private BeanSerializer beanSer = new BeanSerializer();
    /**
     * This is the endpoint passed to every invoke. It is assigned only in the constructor.
     */
    private URL soapURL;
    /**
     * It starts false and changes only on fault-free join (true) and leave (false) responses seen
     * by this instance.
     */
    private boolean joined;
    private static final String encodingStyleURI = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * The URL string is parsed once here. A parse failure is logged at SEVERE rather than thrown,
     * so the object is still constructed.
     */
    public HFNSharedSession(String url) {
        try {
            this.soapURL = new URL(url);
            this.joined = false;
        } catch (Exception e) {
            mLogger.log(Level.SEVERE, "HFNSharedSession", e);
        }
    }

    /**
     * The flag reflects only the outcome of this instance's own Join and Leave calls, not any
     * state held by the server.
     */
    public boolean isJoined() {
        return this.joined;
    }

    /**
     * Sends the properties in req for app and ses to the "set" operation and returns the reply as
     * a new Vector. A null session, or one equal to "2" ignoring case, returns an empty Vector
     * without any network call. An exception or fault also yields an empty Vector.
     */
    @SuppressWarnings("unchecked")
    public Vector Set(String app, String ses, Vector req) {
        // This start time feeds the "Elapsed" log written on both the exception exit and the
        // normal exit.
        long ctms1 = System.currentTimeMillis();
        // This timestamp is used only in the FINE log lines.
        String dString = Calendar.getInstance().getTime().toString();
        if ((ses == null) || ses.equalsIgnoreCase("2")) {
            mLogger.log(Level.FINE, "SSS: NOSET: app = " + app + ", ses = " + ses + ", @ = " + dString);
            return new Vector();
        }
        // Registers the property QName against the Property class before the Call is built, so
        // Property beans in the request and reply can be serialized through the shared registry.
        this.smr.mapTypes(encodingStyleURI, new QName("urn:xml-soap-session-demo", "property"),
            (mPropertyClass == null ? (mPropertyClass = loadClass("com.nortafen.sharedSession.Property"))
                    : mPropertyClass), this.beanSer, this.beanSer);
        Call call = new Call();
        call.setSOAPMappingRegistry(this.smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("set");
        call.setEncodingStyleURI(encodingStyleURI);

        Vector params = new Vector();

        // The parameters go in this order: applicationId, sessionId, submittedProperties. Their
        // Class types come from the lazily cached statics.
        params.addElement(new Parameter("applicationId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), app, null));
        params.addElement(new Parameter("sessionId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), ses, null));
        params.addElement(new Parameter("submittedProperties", (mVectorClass == null
                ? (mVectorClass = loadClass("java.util.Vector")) : mVectorClass), req, null));
        call.setParams(params);

        // obj stays null when the reply is a fault, which makes the final return an empty Vector.
        Response resp = null;
        java.lang.Object obj = null;

        try {
            // The empty string is passed as the SOAPAction value.
            resp = call.invoke(this.soapURL, "");
        } catch (SOAPException e) {
            mLogger.log(Level.SEVERE, "Generated exception on set:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + e.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + e.getMessage());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            mLogger.log(Level.SEVERE, "Caught Soap Exception:" + e);
            mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
            return new Vector();
        }

        if (!resp.generatedFault()) {
            mLogger.log(Level.FINE, "SSS: SET: app = " + app + ", ses = " + ses + ", @ = " + dString);
            Parameter ret = resp.getReturnValue();

            Object value = ret.getValue();

            // The returned value may arrive as an Object array or as a Vector. An array is wrapped
            // with Arrays.asList so both forms end up as a Collection.
            if (value.getClass().isArray()) {
                obj = Arrays.asList((java.lang.Object[]) value);
                List v = (List) obj;
                for (Iterator e = v.iterator(); e.hasNext(); ) {
                    String p = (String) e.next();
                }
            } else {
                obj = (Vector) value;
            }
        } else {
            Fault fault = resp.getFault();
            mLogger.log(Level.SEVERE, "Generated fault on set:");
            mLogger.log(Level.SEVERE, "  Fault Code   = " + fault.getFaultCode());
            mLogger.log(Level.SEVERE, "  Fault String = " + fault.getFaultString());
            mLogger.log(Level.SEVERE, "  soapURL      = " + this.soapURL.toString());
        }
        mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));

        // The result is always copied into a fresh Vector. For example, a reply of String[]
        // {"a","b"} becomes a Vector holding a and b.
        return (obj != null ? new Vector((Collection) obj) : new Vector());
    }

    /**
     * Tells the "leave" operation that this client, identified by app, ses and notifyPort, is
     * leaving. The call is skipped when ses is null or "2" (ignoring case), or when notifyPort is
     * null. joined is cleared only on a fault-free reply; after an exception or a fault it keeps
     * its previous value.
     */
    public void Leave(String app, String ses, String notifyPort) {
        long ctms1 = System.currentTimeMillis();
        String dString = Calendar.getInstance().getTime().toString();
        if ((ses == null) || ses.equalsIgnoreCase("2") || (notifyPort == null)) {
            mLogger.log(Level.FINE, "SSS: NOLEAVE: app = " + app + ", ses = " + ses + ", port = " + notifyPort + ", @ = " + dString);
            return;
        }
        Call call = new Call();
        call.setSOAPMappingRegistry(this.smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("leave");
        call.setEncodingStyleURI(encodingStyleURI);

        Vector params = new Vector();
        params.addElement(new Parameter("applicationId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), app, null));
        params.addElement(new Parameter("sessionId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), ses, null));
        // The third parameter, named "port", carries notifyPort.
        params.addElement(new Parameter("port", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), notifyPort, null));
        call.setParams(params);

        Response resp = null;
        try {
            resp = call.invoke(this.soapURL, "");
        } catch (SOAPException e) {
            mLogger.log(Level.SEVERE, "Generated exception on leave:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + e.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + e.getMessage());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            mLogger.log(Level.SEVERE, "Caught Soap Exception:" + e);
            mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
            return;
        }

        if (!resp.generatedFault()) {
            this.joined = false;
            mLogger.log(Level.FINE, "SSS: LEAVE: app = " + app + ", ses = " + ses + ", port = " + notifyPort + ", @ = " + dString);
        } else {
            Fault fault = resp.getFault();
            mLogger.log(Level.SEVERE, "Generated Fault on leave:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + fault.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + fault.getFaultString());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
        }
        mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
    }

    /**
     * Asks the "get" operation for the properties named in req and returns them as a Vector, or an
     * empty one on an exception or fault. Unlike Set, Join and Leave, there is no session guard,
     * so a null or "2" session is sent to the service as is.
     */
    public Vector Get(String app, String ses, Vector req) {
        long ctms1 = System.currentTimeMillis();
        String dString = Calendar.getInstance().getTime().toString();

        this.smr.mapTypes(encodingStyleURI, new QName("urn:xml-soap-session-demo", "property"),
            (mPropertyClass == null ? (mPropertyClass = loadClass("com.nortafen.sharedSession.Property"))
                    : mPropertyClass), this.beanSer, this.beanSer);
        Call call = new Call();
        call.setSOAPMappingRegistry(this.smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("get");
        call.setEncodingStyleURI(encodingStyleURI);

        Vector params = new Vector();

        params.addElement(new Parameter("applicationId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), app, null));
        params.addElement(new Parameter("sessionId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), ses, null));
        params.addElement(new Parameter("requestedNames", (mVectorClass == null
                ? (mVectorClass = loadClass("java.util.Vector")) : mVectorClass), req, null));
        call.setParams(params);

        Response resp = null;
        // v stays null on a fault, which turns the return into an empty Vector.
        java.util.List v = null;
        try {
            resp = call.invoke(this.soapURL, "");
        } catch (SOAPException e) {
            mLogger.log(Level.SEVERE, "Generated exception on get:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + e.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + e.getMessage());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            mLogger.log(Level.SEVERE, "Caught Soap Exception:" + e);
            mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
            return new Vector();
        }

        if (!resp.generatedFault()) {
            Parameter ret = resp.getReturnValue();

            Object value = ret.getValue();

            mLogger.log(Level.FINE, "SSS: GET: app = " + app + ", ses = " + ses + ", @ = " + dString);

            // Each element of an array reply is cast to Property and logged one at a time at FINE,
            // so the array must hold only Property objects.
            if (value.getClass().isArray()) {
                v = Arrays.asList((java.lang.Object[]) value);
                for (Iterator e = v.iterator(); e.hasNext(); ) {
                    Property p = (Property) e.next();
                    mLogger.fine("Property - " + p);
                }
            } else {
                v = (Vector) value;
            }
        } else {
            Fault fault = resp.getFault();
            mLogger.log(Level.SEVERE, "Generated fault on get:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + fault.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + fault.getFaultString());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
        }
        mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));

        // Both the array form and the Vector form are copied into a new Vector for the caller.
        return (v != null ? new Vector(v) : new Vector());
    }

    /**
     * Sends every argument that follows the first "-admin" to the "admin" operation and returns
     * the reply as text. For example, {"x","-admin","-listContext","s1"} sends [-listContext, s1].
     * If there is no "-admin", an empty Vector is sent. ses appears only in the log line.
     */
    @SuppressWarnings("unchecked")
    public String Admin(String[] args, String ses) {
        // This empty string is what the method returns on an exception or fault.
        String result = new String();
        long ctms1 = System.currentTimeMillis();
        String dString = Calendar.getInstance().getTime().toString();

        Call call = new Call();
        call.setSOAPMappingRegistry(this.smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("admin");
        call.setEncodingStyleURI(encodingStyleURI);

        Vector adminArgs = new Vector();

        boolean found = false;
        // found is checked before it is set, so the first "-admin" itself is left out while
        // everything after it is kept, including any later "-admin".
        for (int i = 0; i < args.length; i++) {
            if (found) {
                adminArgs.add(args[i]);
            }
            if (args[i].equals("-admin")) {
                found = true;
            }
        }

        Vector params = new Vector();
        params.addElement(new Parameter("args", (mVectorClass == null
                ? (mVectorClass = loadClass("java.util.Vector")) : mVectorClass), adminArgs, null));
        call.setParams(params);

        Response resp = null;
        try {
            resp = call.invoke(this.soapURL, "");
        } catch (SOAPException e) {
            mLogger.log(Level.SEVERE, "Generated exception on admin:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + e.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + e.getMessage());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            mLogger.log(Level.SEVERE, "Caught Soap Exception:" + e);
            mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
            return result;
        }

        java.util.List v = null;

        if (!resp.generatedFault()) {
            mLogger.log(Level.FINE, "SSS: (GET)  -admin -listContext " + ses + ", @ = " + dString);

            Parameter ret = resp.getReturnValue();

            Object value = ret.getValue();

            // An array reply is joined one element per line, each line ending in a newline, so
            // {"a","b"} gives "a\nb\n". Any other reply uses the value's toString.
            if (value.getClass().isArray()) {
                v = Arrays.asList((java.lang.Object[]) value);
                for (Iterator e = v.iterator(); e.hasNext(); ) {
                    String p = (String) e.next();
                    mLogger.fine("Property - " + p);
                    result += p + "\n";
                }
            } else {
                result = value.toString();
                mLogger.fine("Result - \n" + result);
            }
        } else {
            Fault fault = resp.getFault();
            mLogger.log(Level.SEVERE, "Generated fault on admin:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + fault.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + fault.getFaultString());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
        }
        mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));

        return result;
    }

    /**
     * Registers this client with the "join" operation under app, ses and port and returns the port
     * string the service sends back. It returns null when the guard trips (ses null or "2"
     * ignoring case, or port null), on an exception, or on a fault. joined is set only on a
     * fault-free reply.
     */
    public String Join(String app, String ses, String port) {
        long ctms1 = System.currentTimeMillis();
        String dString = Calendar.getInstance().getTime().toString();
        if ((ses == null) || ses.equalsIgnoreCase("2") || (port == null)) {

            mLogger.log(Level.FINE, "SSS: NOJOIN: app = " + app + ", ses = " + ses + ", port = " + port + ", @ = " + dString);
            return null;
        }
        Call call = new Call();
        call.setSOAPMappingRegistry(this.smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("join");
        call.setEncodingStyleURI(encodingStyleURI);

        Vector params = new Vector();
        params.addElement(new Parameter("applicationId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), app, null));
        params.addElement(new Parameter("sessionId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), ses, null));
        params.addElement(new Parameter("port", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), port, null));
        call.setParams(params);

        Response resp = null;
        try {
            resp = call.invoke(this.soapURL, "");
        } catch (SOAPException e) {
            mLogger.log(Level.SEVERE, "Generated exception on join:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + e.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + e.getMessage());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            mLogger.log(Level.SEVERE, "Caught Soap Exception:" + e);
            mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
            return null;
        }

        if (!resp.generatedFault()) {
            this.joined = true;
            mLogger.log(Level.FINE, "SSS: JOIN: app = " + app + ", ses = " + ses + ", port = " + port + ", @ = " + dString);
            Parameter ret = resp.getReturnValue();
            // The port parameter is reused to hold the reply value, so the log line and the return
            // show the port the service sent back rather than the one that was submitted.
            port = (String) ret.getValue();
        } else {
            Fault fault = resp.getFault();
            mLogger.log(Level.SEVERE, "Generated fault on join:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + fault.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + fault.getFaultString());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            // A fault makes the method return null, the same as an exception or a tripped guard.
            port = null;
        }
        mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
        mLogger.fine("assigned port-" + port);
        return port;
    }

    /**
     * Sends a lock or unlock request for app and ses to the "lock" operation. There is no session
     * guard and no return value; the outcome is only logged. The exception path returns without
     * writing the "Elapsed" line.
     */
    public void Lock(String app, String ses, boolean lock) {
        long ctms1 = System.currentTimeMillis();
        String dString = Calendar.getInstance().getTime().toString();

        Call call = new Call();
        call.setSOAPMappingRegistry(this.smr);
        call.setTargetObjectURI("urn:SharedSession");
        call.setMethodName("lock");
        call.setEncodingStyleURI(encodingStyleURI);

        Vector params = new Vector();
        params.addElement(new Parameter("applicationId", mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass, app, null));
        params.addElement(new Parameter("sessionId", (mStringClass == null
                ? (mStringClass = loadClass("java.lang.String")) : mStringClass), ses, null));
        // The primitive boolean is boxed, because the parameter is declared with type
        // java.lang.Boolean.
        params.addElement(new Parameter("lockState", mBooleanClass == null
                ? (mBooleanClass = loadClass("java.lang.Boolean")) : mBooleanClass, new Boolean(lock), null));
        call.setParams(params);

        Response resp = null;
        try {
            resp = call.invoke(this.soapURL, "");
        } catch (SOAPException e) {
            mLogger.log(Level.SEVERE, "Generated exception on lock:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + e.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + e.getMessage());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
            mLogger.log(Level.SEVERE, "Caught Soap Exception:" + e);
            return;
        }
        if (!resp.generatedFault()) {
            // This text form of lock is used only for the FINE log line.
            String sLock = "false";
            if (lock) {
                sLock = "true";
            }

            mLogger.log(Level.FINE, "SSS: LOCK: app = " + app + ", ses = " + ses + ", lock = " + sLock + ", @ = " + dString);
        } else {
            Fault fault = resp.getFault();
            mLogger.log(Level.SEVERE, "Generated fault on lock:");
            mLogger.log(Level.SEVERE, "Fault Code   = " + fault.getFaultCode());
            mLogger.log(Level.SEVERE, "Fault String = " + fault.getFaultString());
            mLogger.log(Level.SEVERE, "soapURL      = " + this.soapURL.toString());
        }
        mLogger.fine("Elapsed: " + (System.currentTimeMillis() - ctms1));
    }

    /**
     * Builds OBJECT markup that loads the Locator applet class from sharedSession.jar under the
     * /sharedSession codebase. The host URL plus "/portal/site/hpp/index.jsp" is passed as
     * urlparam and "repostaction" as actionparam. hostURLWithPort is inserted as given.
     */
    public String dropLocator(String hostURLWithPort) {
        StringBuffer str = new StringBuffer();
        str.append("<!-- Load the Locator applet -->\n");
        str.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"\n");
        str.append("height=0 width=0 codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">\n");
        str.append("<PARAM NAME = CODE VALUE = \"com/nortafen/sharedSession/Locator.class\" >\n");
        str.append("<PARAM NAME = CODEBASE VALUE = \"/sharedSession\" >\n");
        str.append("<PARAM NAME = NAME VALUE = \"Locator\" >\n");
        str.append("<PARAM NAME = ARCHIVE VALUE = \"sharedSession.jar\" >\n");
        str.append("<param name=urlparam value=\"" + hostURLWithPort + "/portal/site/hpp/index.jsp\">\n");
        str.append("<param name=actionparam value=\"repostaction\">\n");
        str.append("<COMMENT>\n");
        // The EMBED alternative inside COMMENT has an empty CODE and ARCHIVE and a "." codebase.
        // The text "$urlVar" is emitted literally and is not substituted here.
        str.append(
                "<EMBED type=\"application/x-java-applet;version=1.3\"  CODE = \"" + "" + "\" CODEBASE = \"" + "." + "\" ARCHIVE = \"" + "" +
                "\" WIDTH = 100% HEIGHT = 100% $urlVar  scriptable=false pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">\n<NOEMBED>\n</COMMENT>");

        str.append("</NOEMBED>\n</EMBED>\n</OBJECT>\n");
        mLogger.log(Level.FINE, "SSS: dropLocator = " + str.toString());
        return str.toString();
    }

    /**
     * Builds the same kind of OBJECT markup for the Listener applet. urlparam points to
     * process_context_change.jsp, whose RedirectURL is the portal index with SSS=true and
     * CCOWRefresh=true. listeningPort goes into portparam.
     */
    String dropListener(String hostURLWithPort, String listeningPort) {
        StringBuffer str = new StringBuffer();
        str.append("<!-- Load the Listener applet -->\n");
        str.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"\n");
        str.append("height=0 width=0 codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">\n");
        str.append("<PARAM NAME = CODE VALUE = \"com/nortafen/sharedSession/Listener.class\" >\n");
        str.append("<PARAM NAME = CODEBASE VALUE = \"/sharedSession\" >\n");
        str.append("<PARAM NAME = NAME VALUE = \"Listener\" >\n");
        str.append("<PARAM NAME = ARCHIVE VALUE = \"sharedSession.jar\" >\n");
        // The RedirectURL value is built from hostURLWithPort and appended without URL encoding.
        str.append("<param name=urlparam value=\"");
        str.append(hostURLWithPort);
        str.append("/portal/util/process_context_change.jsp?RedirectURL=");
        str.append(hostURLWithPort);
        str.append("/portal/index.jsp?SSS=true&CCOWRefresh=true");
        str.append("\">\n");
        str.append("<param name=portparam value=\"" + listeningPort + "\">\n");
        str.append("<param name=actionparam value=\"repostaction\">\n");
        str.append("<COMMENT>\n");
        str.append(
                "<EMBED type=\"application/x-java-applet;version=1.3\"  CODE = \"" + "" + "\" CODEBASE = \"" + "." + "\" ARCHIVE = \"" + "" +
                "\" WIDTH = 100% HEIGHT = 100% $urlVar  scriptable=false pluginspage=\"http://java.sun.com/products/plugin/1.3/plugin-install.html\">\n<NOEMBED>\n</COMMENT>");

        str.append("</NOEMBED>\n</EMBED>\n</OBJECT>\n");
        mLogger.log(Level.FINE, "SSS: dropListener = " + str.toString());
        return str.toString();
    }

    /**
     * Builds script that drives the ActiveX component instead of an applet. The OBJECT tag is
     * written only when objectTag is true; otherwise the script depends on an element with id
     * objSharedSessionServiceID already being on the page.
     */
    String dropXListener(String hostURLWithPort, String listeningPort, boolean objectTag) {
        StringBuffer str = new StringBuffer();
        str.append("<!-- Load the Listener ActiveX Component -->\n");
        if (objectTag) {
            str.append("<OBJECT ID=\"objSharedSessionServiceID\" CLASSID=\"clsid:04B6290C-97B8-49A1-B0A3-1312254F7C54\" CODEBASE=\"/portal/applets/SharedSession.dll#Version=-1,-1,-1,-1\" HEIGHT=\"0\" WIDTH=\"0\">\n");
            str.append("</OBJECT>\n");
        }
        str.append("<script language=\"javascript\">\n");
        str.append("objSharedSessionServiceID.AddUrlReference(\'");
        // The browser concatenates the redirect URL from HFNSharedSessionUtil.getRedirectURL with
        // the current location.href before passing it to AddUrlReference.
        str.append(HFNSharedSessionUtil.getRedirectURL(hostURLWithPort));
        str.append("\' + location.href)\n");
        // Listen receives 1 and the listening port, quoted as a JavaScript string.
        str.append("objSharedSessionServiceID.Listen(1,\'");
        str.append(listeningPort);
        str.append("\')\n");
        str.append("</script>\n");
        mLogger.log(Level.FINE, "SSS: dropXListener = " + str.toString());
        return str.toString();
    }

    /**
     * Builds Notifier applet markup with one parameter per entry, named port0, port1 and so on, in
     * the Vector's order. Every element must be a String. An empty Vector gives an OBJECT with no
     * port parameters.
     */
    String dropNotifier(Vector notifyPorts) {
        StringBuffer str = new StringBuffer();
        str.append("<!-- Load the Notifier applet -->\n");
        str.append("<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"\n");
        str.append("height=0 width=0 codebase=\"http://java.sun.com/products/plugin/1.3/jinstall-13-win32.cab#Version=1,3,0,0\">\n");
        str.append("<PARAM NAME = CODE VALUE = \"com/nortafen/sharedSession/Notifier.class\" >\n");
        str.append("<PARAM NAME = CODEBASE VALUE = \"/sharedSession\" >\n");
        str.append("<PARAM NAME = ARCHIVE VALUE = \"sharedSession.jar\" >\n");
        int i = 0;
        // i advances only in the loop update, so each parameter's index equals its element's
        // position.
        for (Enumeration e = notifyPorts.elements(); e.hasMoreElements(); ++i) {
            String port = (String) e.nextElement();
            str.append("<param name=port" + i + " value=\"");
            str.append(port);
            str.append("\">\n");
        }
        str.append("</OBJECT>\n");
        mLogger.log(Level.FINE, "SSS: dropNotifier = " + str.toString());
        return str.toString();
    }

    String dropXNotifier(Vector notifyPorts, boolean objectTag, String notifyPort) {
        StringBuffer str = new StringBuffer();
        StringBuffer ports = new StringBuffer();

        if (notifyPort == null) {
            // str is still empty at this point, so the log line and the return are both empty.
            mLogger.log(Level.FINE, "SSS: no dropXNotifier = " + str.toString());
            return str.toString();
        }

        ports.append("var ports = [");
        int i = 0;
        for (Enumeration e = notifyPorts.elements(); e.hasMoreElements(); ++i) {
            String port = (String) e.nextElement();
            // Leaves out the own port, whether listed alone or as "clientIP:port" (the form it
            // joined under); a notifyPort of "80" leaves "8080" in.
            if (!port.equals(notifyPort) && !port.endsWith(":" + notifyPort)) {
                // A comma is written only once something follows the opening "var ports = [". The
                // first kept port therefore has no leading comma, even if earlier entries were
                // skipped.
                if (ports.length() > "var ports = [".length())
                    ports.append(",");
                ports.append("'");
                ports.append(port);
                ports.append("'");
            }
        }
        ports.append("];\n");

        str.append("<!-- Load the Notifier ActiveX component -->\n");
        if (objectTag) {
            str.append("<OBJECT ID=\"objSharedSessionServiceID\" CLASSID=\"clsid:04B6290C-97B8-49A1-B0A3-1312254F7C54\" CODEBASE=\"/portal/applets/SharedSession.dll#Version=-1,-1,-1,-1\" HEIGHT=\"0\" WIDTH=\"0\">\n");
            str.append("</OBJECT>\n");
        }
        str.append("<script language=\"javascript\">\n");
        str.append(ports.toString());
        // StartListening receives notifyPort, the number 3 and the filtered ports array, in that
        // order.
        str.append("objSharedSessionServiceID.StartListening(\'" + notifyPort + "\',3,ports);\n");
        str.append("</script>\n");
        mLogger.log(Level.FINE, "SSS: dropXNotifier = " + str.toString());
        return str.toString();
    }

    /**
     * These Class objects are filled on first use by the conditional expressions above and then
     * reused. None has an initializer, so the assignment made while mLogger is being initialized
     * stays in place.
     */
    static Class mSelfClass;
    static Class mPropertyClass;
    static Class mStringClass;
    static Class mVectorClass;
    static Class mBooleanClass;

    /**
     * Loads a class by name with Class.forName. A ClassNotFoundException is rethrown as
     * NoClassDefFoundError, an unchecked Error, so field initializers and parameter expressions
     * can call this without handling a checked exception.
     */
    static Class loadClass(String pString) {
        try {
            return Class.forName(pString);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }

    }

}
