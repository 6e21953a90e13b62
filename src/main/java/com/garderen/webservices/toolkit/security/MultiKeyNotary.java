package com.garderen.webservices.toolkit.security;

import java.security.MessageDigest;

import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.encoding.Base64;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * An Axis request handler that signs an outgoing SOAP message for the key that belongs to its
 * subject and extended data. It adds a "Notary" header holding the version, subject and extended
 * data and an MD5 signature over the key, those values and the SOAP body. Where the subclass has
 * no subject for the current call (it throws or returns null), the message goes out unsigned.
 */
public abstract class MultiKeyNotary extends BasicHandler {

    public static final String NAMESPACE = "urn:com.garderen.webservices.toolkit.security";

    protected abstract String getVersion();

    protected abstract String getSubject() throws Exception;

    protected abstract String getExtended() throws Exception;

    protected abstract byte[] getKeyData(String subject, String extended) throws Exception;

    public void invoke(MessageContext messageContext) throws AxisFault {
        String version;
        String subject;
        String extended;
        byte[] keyData;
        try {
            version = getVersion();
            subject = getSubject();
            extended = getExtended();
            keyData = getKeyData(subject, extended);
        } catch (Exception exception) {
            return;
        }
        if (subject == null) {
            return;
        }
        try {
            SOAPEnvelope envelope = messageContext.getRequestMessage().getSOAPEnvelope();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(keyData);
            digest.update((version + ":" + subject + ":" + extended + ":").getBytes("UTF-8"));
            digest.update(envelope.getBody().toString().getBytes("UTF-8"));
            SOAPHeaderElement header = new SOAPHeaderElement(NAMESPACE, "Notary");
            header.addAttribute("", "version", version);
            header.addAttribute("", "subject", subject);
            header.addAttribute("", "extended", extended == null ? "" : extended);
            header.addTextNode(Base64.encode(digest.digest()));
            envelope.addHeader(header);
        } catch (SOAPException exception) {
            throw AxisFault.makeFault(exception);
        } catch (Exception exception) {
            throw AxisFault.makeFault(exception);
        }
    }
}
