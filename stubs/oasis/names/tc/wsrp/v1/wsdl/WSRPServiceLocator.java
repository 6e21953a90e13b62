package oasis.names.tc.wsrp.v1.wsdl;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import oasis.names.tc.wsrp.v1.bind.WSRP_v1_Markup_Binding_SOAPStub;
import oasis.names.tc.wsrp.v1.bind.WSRP_v1_PortletManagement_Binding_SOAPStub;
import oasis.names.tc.wsrp.v1.bind.WSRP_v1_Registration_Binding_SOAPStub;
import oasis.names.tc.wsrp.v1.bind.WSRP_v1_ServiceDescription_Binding_SOAPStub;
import oasis.names.tc.wsrp.v1.intf.WSRP_v1_Markup_PortType;
import oasis.names.tc.wsrp.v1.intf.WSRP_v1_PortletManagement_PortType;
import oasis.names.tc.wsrp.v1.intf.WSRP_v1_Registration_PortType;
import oasis.names.tc.wsrp.v1.intf.WSRP_v1_ServiceDescription_PortType;

import org.apache.axis.configuration.FileProvider;

/**
 * Stand-in for the generated WSRP 1.0 service locator: names the WSRP service and its four ports
 * and hands out a binding stub for a port at a given address. Its Axis client engine reads the
 * handler chains from wsrp-client-config.wsdd (a file in the working folder or a class path
 * resource).
 */
public class WSRPServiceLocator extends org.apache.axis.client.Service {
    public static final String CLIENT_CONFIG = "wsrp-client-config.wsdd";

    public WSRPServiceLocator() {
        super(new FileProvider(CLIENT_CONFIG));
    }

    public QName getServiceName() {
        return new QName("urn:oasis:names:tc:wsrp:v1:wsdl", "WSRPService");
    }

    public String getWSRPBaseServiceWSDDServiceName() {
        return "WSRPBaseService";
    }

    public String getWSRPServiceDescriptionServiceWSDDServiceName() {
        return "WSRPServiceDescriptionService";
    }

    public String getWSRPRegistrationServiceWSDDServiceName() {
        return "WSRPRegistrationService";
    }

    public String getWSRPPortletManagementServiceWSDDServiceName() {
        return "WSRPPortletManagementService";
    }

    public WSRP_v1_Markup_PortType getWSRPBaseService(URL endpoint) throws ServiceException {
        return new WSRP_v1_Markup_Binding_SOAPStub(endpoint, this);
    }

    public WSRP_v1_ServiceDescription_PortType getWSRPServiceDescriptionService(URL endpoint) throws ServiceException {
        return new WSRP_v1_ServiceDescription_Binding_SOAPStub(endpoint, this);
    }

    public WSRP_v1_Registration_PortType getWSRPRegistrationService(URL endpoint) throws ServiceException {
        return new WSRP_v1_Registration_Binding_SOAPStub(endpoint, this);
    }

    public WSRP_v1_PortletManagement_PortType getWSRPPortletManagementService(URL endpoint) throws ServiceException {
        return new WSRP_v1_PortletManagement_Binding_SOAPStub(endpoint, this);
    }
}
