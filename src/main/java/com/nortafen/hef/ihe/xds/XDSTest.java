/*
 * Runs one XDS test case from a directory tree in which each test lives in its own subdirectory
 * holding a test.properties file. doTest reads that file's url and metadatafile keys, builds an
 * XDSService for the URL and parses the metadata XML into a DOM. It then places the DOM in the
 * body of a new SOAP message, sends it and returns the reply. main sets the SAAJ factory system
 * properties before it runs a case, and toString serializes messages for logging.
 */
package com.nortafen.hef.ihe.xds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * class which can test an xds repository
 *
 */
public class XDSTest {
	 
	protected static Logger mLogger = 
			Logger.getLogger(XDSTest.class.getName());
	
	/**
	 * xds service the specific repository under test
	 */
	private XDSService mService;
	
	private File mTestsDir;
	
    /**
     * Constructor
     * @param testsDirName directory containing the tests
     */
    public XDSTest(String testsDirName) {
    	
    	mTestsDir = new File(testsDirName);
    	
    }
    
    public static void main(String[] args){
        System.out.println("main");
        
		// SAAJ looks its factory classes up from these system properties, so they are set before
		// any message or connection is created.
		System.setProperty("javax.xml.soap.SOAPConnectionFactory", 
				"com.sun.xml.messaging.saaj.client.p2p.HttpSOAPConnectionFactory");

		System.setProperty("javax.xml.soap.MessageFactory", 
				"com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl");

		System.setProperty("javax.xml.soap.SOAPFactory", 
			"com.sun.xml.messaging.saaj.soap.ver1_1.SOAPFactory1_1Impl");
        
        String testDir = "C:/IHE/xdstest/test";
        
        try {
        	
			XDSTest me = new XDSTest(testDir);
  
			SOAPMessage response = me.doTest("11801");
			
			response.writeTo(System.out);
			
			toString(response);
			
			System.out.println("----------------------------------------------------------");
			
			response.writeTo(System.out);
			
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * init receives a Properties object that holds only the endpoint URL, under
     * XDSService.URL_NAME.
     */
    protected static XDSService createService(String url) throws Exception {
    	
    	XDSService service = new XDSService();
    	
    	Properties props = new Properties();
    	
    	props.setProperty(XDSService.URL_NAME, url);
    	
    	service.init(props);
    	
    	return service;
    }
    
    public SOAPMessage doTest(String test) throws Exception {
    	
    	mLogger.fine("test:" + test);
    	
    	// For test "11801" under C:/IHE/xdstest/test, this reads
    	// C:/IHE/xdstest/test/11801/test.properties.
    	File testDir = new File(mTestsDir, test);
    	
    	File propsFile = new File(testDir, "test.properties");
    	
    	Properties props = new Properties();
    	
    	FileInputStream propsIn = new FileInputStream(propsFile);
    	// The finally block closes the stream even when load throws, so a malformed properties
    	// file does not leave the file open.
    	try {
    		props.load(propsIn);
    	} finally {
    		propsIn.close();
    	}
    	
    	// A missing url key yields null, which is passed to createService unchanged.
    	String url = props.getProperty("url");

    	mLogger.fine("url:" + url);
    	
    	XDSService service = createService(url);
    	
        String metadataFileName = props.getProperty("metadatafile");

        // A relative file name resolves against the test's own directory. If the metadatafile key
        // is absent, getProperty returns null and this File constructor throws
        // NullPointerException.
        File metadataFile = new File(testDir, metadataFileName);
        
    	SOAPMessage request = service.createMessage();
        
        // parse the test metadata document
        Document testDoc = buildDoc(metadataFile);
    
        request.getSOAPBody().addDocument(testDoc);
        
        mLogger.fine(toString(request));
        
        SOAPMessage response = service.call(request);
        
        mLogger.fine(toString(response));
        
        return response;
        
    }
    
    public Document buildDoc(File documentfile) throws Exception {

        DocumentBuilderFactory dbFactory = 
            DocumentBuilderFactory.newInstance();
        
        // Namespace awareness keeps each element's namespace URI when the parsed document is added
        // to the SOAP body.
        dbFactory.setNamespaceAware(true);
        
        // do not resolve external entities
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With both entity features off and entity references left unexpanded, the parser does not
        // fetch external content referenced from the metadata file.
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setExpandEntityReferences(false);
        
        DocumentBuilder builder = dbFactory.newDocumentBuilder();
        
        return builder.parse(documentfile);
    }

	/**
	 * Convert the given soap message to string.
	 * @param message
	 * @return
	 */
	public static String toString(SOAPMessage message) {
		
		// Returns null for a null message, or when writing fails; the failure is logged instead of
		// thrown.
		String result = null;
		
		if (message != null) {

			ByteArrayOutputStream baos = null;
			
			try {
				
				baos = new ByteArrayOutputStream();
				message.writeTo(baos);
				// The bytes are decoded with the platform default charset.
				result = baos.toString();

			} catch (Exception e) {
				
				mLogger.log(Level.SEVERE, "Failure converting to String.", e);
				
			} finally {
				
				if (baos != null) {
					
					try {
					
						// Closing a ByteArrayOutputStream has no effect, so any exception here is
						// ignored.
						baos.close();
						
					} catch (Exception ignore) {}
				}
				
			}
			
		}
		
		return result;
	}

}
