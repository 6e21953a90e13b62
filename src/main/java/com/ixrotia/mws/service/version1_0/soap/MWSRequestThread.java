/*
 * Sends one SOAP request envelope over HTTP on its own thread and parses the reply into a response
 * envelope. run streams the request through a ContentStreamer via WebData.getConnection and
 * rethrows any SOAPException the streamer captured. It then reads the body as UTF-8 and parses it
 * with SAXHandler into responseEnv. Failures never leave run; they null responseEnv and are kept
 * in requestException, which callers read through the two getters once the thread has finished.
 */
package com.ixrotia.mws.service.version1_0.soap;

import com.ixrotia.common.WebData;
import com.ixrotia.soap.AssociationHandler;
import com.ixrotia.soap.Constants;
import com.ixrotia.soap.SAXHandler;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.translation.EnvelopeTranslator;
import com.ixrotia.soap.translation.TranslatorRegistry;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

import org.xml.sax.SAXException;

class MWSRequestThread extends Thread {

    private URL targetURL;
    private Envelope requestEnv;
    private TranslatorRegistry translatorRegistry;

    private String soapAction;

    /**
     * Starts as an empty envelope that the parser fills in; an early return on interruption leaves
     * it empty with requestException still null.
     */
    private Envelope responseEnv = new Envelope();
    private Exception requestException;

    public MWSRequestThread(ThreadGroup serviceThreadGroup, URL targetURL, Envelope requestEnv, TranslatorRegistry translatorRegistry, String soapAction) {
        super(serviceThreadGroup, "Request To " + targetURL.toExternalForm());
        this.targetURL = targetURL;
        this.requestEnv = requestEnv;
        this.translatorRegistry = translatorRegistry;
        this.soapAction = soapAction;
    }

    public void run() {
        try {
            //set up extra headers
            Hashtable headerProperties = new Hashtable();
            // The action is wrapped in double quotes, so an action of urn:x is sent as "urn:x".
            headerProperties.put("SOAPAction", "\"" + soapAction + "\"");
            headerProperties.put("CONNECTION", "close");
            headerProperties.put("ACCEPT", "text/xml");
            EnvelopeTranslator envTranslator = (EnvelopeTranslator)translatorRegistry.getTranslator(Constants.QNAME_ENVELOPE);

            //NOTE: we are not using WebData.getConnection strightforwardly here as the WebDataStreamable is implemented by a class which will extract
            //      the SOAPException, should one occur.
            ContentStreamer streamer = new ContentStreamer(requestEnv, envTranslator, translatorRegistry);
            
            URLConnection con = WebData.getConnection(targetURL, streamer, null, headerProperties);
            // The streamer holds any SOAPException raised while writing the request body, because
            // the connection call does not pass it out; checking here keeps a failed request from
            // being read as a reply.
            if (streamer.getSoapException() != null) {
                //this means that an exception was thrown during the streaming. 
                throw streamer.getSoapException();
            }
            // interrupted() also clears this thread's interrupt flag, so the second check only
            // sees an interrupt that arrives after this one.
            if (interrupted()){
                return;
            }                
            InputStreamReader reader = null;
            try {
                //read back data
                reader = new InputStreamReader(con.getInputStream(), "UTF8");
                if (interrupted()){
                    return;
                }
                SAXHandler interpretor = new SAXHandler(reader);
                interpretor.init(new AssociationHandler(null, responseEnv, envTranslator, translatorRegistry));
                try {
                    interpretor.parse();
                } catch(SAXException saxe){
                    // Unwraps the exception inside the SAXException so IOException and
                    // SOAPException reach the outer handlers with their own type; a bare SAX error
                    // or any other wrapped type becomes a SOAPException.
                    Exception e = saxe.getException();
                    if(saxe.getException()==null){
                        throw new SOAPException(saxe.getMessage());
                    } else if(e instanceof IOException){
                        throw (IOException) e;
                    } else if(e instanceof SOAPException){
                        throw (SOAPException) e;
                    } else {
                        throw new SOAPException(saxe.toString());
                    }
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException ioe) {
            // Each of the three handlers leaves the same state: a null response and the caught
            // exception.
            responseEnv = null; //have a null response envelope but the request excpetion
            this.requestException = ioe;
        } catch (SOAPException se) {
            responseEnv = null; //have a null response envelope but the request exception
            this.requestException = se;
        } catch (RuntimeException re) {
            responseEnv = null; //have a null response envelope but the request exception
            this.requestException = re;
        }
    }

    public Envelope getResponseEnvelope() {
        return responseEnv;
    }

    public Exception getRequestException() {
        return requestException;
    }
}
