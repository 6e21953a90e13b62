/*
 * Sends a changePassword SOAP RPC to the urn:Security service through Apache SOAP, building on
 * SimpleClient. A static mapping registry, shared by every instance, is filled by init with bean
 * serializers for the authentication result, property and initialization result types, so their
 * SOAP encodings map to those classes. The URL passed to the constructor is kept as the endpoint
 * for each call, and changePass reports a SOAP fault by returning its fault string.
 */
package com.nortafen.hef.portal.authentication;

import com.nortafen.security.client.AuthenticationResult;
import com.nortafen.security.client.InitializationResult;
import com.nortafen.security.client.Property;
import com.nortafen.security.client.SimpleClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

public class PortalSimpleClient extends SimpleClient {

    /**
     * Static, so all instances and threads share one registry and one BeanSerializer.
     */
    private static SOAPMappingRegistry smr = new SOAPMappingRegistry();
    private static BeanSerializer beanSer = new BeanSerializer();
    /**
     * Stays null when the no-argument constructor is used or the URL is malformed.
     */
    private URL url = null;
    /*
     * Constructors
     */
    public PortalSimpleClient() {
        init();
    }

   public PortalSimpleClient(String soap_url) {
        super(soap_url);
        try {
            // A malformed URL is only printed to stderr; construction still finishes, init still
            // runs, and url stays null.
            url = new URL(soap_url);
        } catch (MalformedURLException e) {
            System.err.println("Bad url specified:\n" + e.toString());
        }
        init();
    }

    /**
     * Each constructor calls this, so every new instance maps the same three QNames to the same
     * classes again on the shared registry.
     */
    private static void init() {
       /*
        * Build mapping registry for java beans.
        */
        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:xml-soap-session-demo", "authenticationresult"),
            AuthenticationResult.class,
            beanSer,
            beanSer);

        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:xml-soap-session-demo", "property"),
            Property.class,
            beanSer,
            beanSer);

        smr.mapTypes(
            Constants.NS_URI_SOAP_ENC,
            new QName("urn:xml-soap-session-demo", "initializationresult"),
            InitializationResult.class,
            beanSer,
            beanSer);

    }

    /*
     * Method for Security.
     * changes password for user.
     */
    public String changePass (String app, String user, byte[] oldPassword,
                        byte[] newPassword, byte[] confirmPassword, String sesId,
                        String ticket)
        throws Exception {
        /*
         * Build the call.
         */
        Call call = new Call();
        // The shared registry lets the call encode and decode the mapped bean types.
        call.setSOAPMappingRegistry(smr);
        call.setTargetObjectURI("urn:Security");
        call.setMethodName("changePassword");
        call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
        Vector params = new Vector();
        params.addElement(new Parameter("app", String.class, app, null));
        params.addElement(new Parameter("user", String.class, user, null));
        // new byte[0].getClass() yields the byte[] class, so each password is sent as a byte-array
        // parameter rather than as a string.
        params.addElement(new Parameter("oldPassword", new byte[0].getClass(),
                oldPassword, null));
        params.addElement(new Parameter("newPassword", new byte[0].getClass(),
                newPassword, null));
        params.addElement(new Parameter("confirmPassword", new byte[0].getClass(),
                confirmPassword, null));
        params.addElement(new Parameter("sesId", String.class, sesId, null));
        params.addElement(new Parameter("ticket", String.class, ticket, null));
        call.setParams(params);

        /*
         * Invoke the call.
         */
        Response resp = call.invoke(url, "");

        /*
         * Process the response.
         */
        String error = "";
        // On a fault, the code and string go to stderr and the fault string is returned. Otherwise
        // the return value is read and discarded and the empty string is returned, so callers
        // should treat any non-empty result as a failure.
        if (resp.generatedFault()) {
            Fault fault = resp.getFault();
            System.err.println("changePassword call failed: ");
            System.err.println(" Fault Code = " + fault.getFaultCode());
            System.err.println(" Fault String = " + fault.getFaultString());
            error = fault.getFaultString();
        } else {
            resp.getReturnValue();
        }

        return error;
    }

}
