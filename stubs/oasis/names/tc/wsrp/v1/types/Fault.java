package oasis.names.tc.wsrp.v1.types;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

/**
 * Stand-in for the WSRP 1.0 fault base type. The fault code is the WSRP fault name in the WSRP
 * types namespace, and the client stubs turn a SOAP fault with such a code back into its class.
 */
public class Fault extends AxisFault {
    public static final String NAMESPACE = "urn:oasis:names:tc:wsrp:v1:types";

    protected Fault(String faultName) {
        setFaultCode(new QName(NAMESPACE, faultName));
        setFaultString(faultName);
    }

    /**
     * Returns the typed WSRP fault a SOAP fault stands for, or the fault itself when its code is
     * not a WSRP fault name.
     */
    public static AxisFault fromSoapFault(AxisFault fault) {
        QName code = fault.getFaultCode();
        if (code == null || !NAMESPACE.equals(code.getNamespaceURI())) {
            return fault;
        }
        try {
            AxisFault typed = (AxisFault) Class.forName(Fault.class.getPackage().getName() + "." + code.getLocalPart() + "Fault").newInstance();
            typed.setFaultString(fault.getFaultString());
            return typed;
        } catch (Exception exception) {
            return fault;
        }
    }
}
