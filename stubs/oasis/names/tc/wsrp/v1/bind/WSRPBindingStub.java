package oasis.names.tc.wsrp.v1.bind;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import oasis.names.tc.wsrp.v1.types.Fault;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;

/**
 * Stand-in for the shared part of the generated WSRP 1.0 SOAP binding stubs: each operation is one
 * Axis 1.4 RPC call carrying the operation's request type, with the WSRP types mapped as beans.
 */
public abstract class WSRPBindingStub extends org.apache.axis.client.Stub {
    /** The namespace of the WSRP operations. */
    public static final String OPERATION_NAMESPACE = "urn:oasis:names:tc:wsrp:v1:intf";

    /** The WSRP types a call carries: the beans, then the enumerations. */
    private static final String[] BEAN_TYPES = { "BlockingInteractionResponse", "CacheControl", "ClientData", "Contact",
        "DestroyFailed", "DestroyPortletsResponse", "EmployerInfo", "Extension", "InteractionParams", "ItemDescription",
        "LocalizedString", "MarkupContext", "MarkupParams", "MarkupResponse", "MarkupType", "ModelDescription", "NamedString",
        "Online", "PersonName", "PortletContext", "PortletDescription", "Postal", "Property", "PropertyDescription",
        "RegistrationContext", "RegistrationData", "RegistrationState", "ReturnAny", "RuntimeContext", "ServiceDescription",
        "SessionContext", "Telecom", "TelephoneNum", "UpdateResponse", "UploadContext", "UserContext", "UserProfile",
        "_getServiceDescription", "_modifyRegistration", "_getMarkup", "_performBlockingInteraction", "_clonePortlet",
        "_destroyPortlets" };

    private static final String[] ENUM_TYPES = { "StateChange", "CookieProtocol" };

    protected WSRPBindingStub(URL endpoint, javax.xml.rpc.Service service) {
        this.cachedEndpoint = endpoint;
        this.service = service == null ? new Service() : service;
    }

    /**
     * Registers the WSRP types with a type mapping, on the client for each call and on a server
     * for its services.
     */
    public static void registerTypes(TypeMapping typeMapping) {
        try {
            for (int i = 0; i < BEAN_TYPES.length; i++) {
                Class type = Class.forName("oasis.names.tc.wsrp.v1.types." + BEAN_TYPES[i]);
                QName qname = new QName(Fault.NAMESPACE, BEAN_TYPES[i]);
                typeMapping.register(type, qname, new BeanSerializerFactory(type, qname), new BeanDeserializerFactory(type, qname));
            }
            for (int i = 0; i < ENUM_TYPES.length; i++) {
                Class type = Class.forName("oasis.names.tc.wsrp.v1.types." + ENUM_TYPES[i]);
                QName qname = new QName(Fault.NAMESPACE, ENUM_TYPES[i]);
                typeMapping.register(type, qname, new EnumSerializerFactory(type, qname), new EnumDeserializerFactory(type, qname));
            }
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException(exception.toString());
        }
    }

    /**
     * Calls the operation on the endpoint with the stub's timeout, session and properties. A SOAP
     * fault with a WSRP fault code comes back as its WSRP fault class.
     */
    protected Object invoke(String operation, Object request) throws RemoteException {
        Call call;
        try {
            call = (Call) service.createCall();
        } catch (ServiceException exception) {
            throw new AxisFault("Failed to create call", exception);
        }
        if (maintainSessionSet) {
            call.setMaintainSession(maintainSession);
        }
        if (cachedTimeout != null) {
            call.setTimeout(cachedTimeout);
        }
        for (Iterator names = _getPropertyNames(); names.hasNext();) {
            String name = (String) names.next();
            call.setProperty(name, _getProperty(name));
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setOperationName(new QName(OPERATION_NAMESPACE, operation));
        registerTypes(call.getTypeMapping());
        try {
            return call.invoke(new Object[] { request });
        } catch (AxisFault fault) {
            throw Fault.fromSoapFault(fault);
        }
    }
}
