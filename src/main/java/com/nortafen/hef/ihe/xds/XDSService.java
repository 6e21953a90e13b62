/*
 * SOAP client for an ebXML registry that finds approved document entries for a patient.
 * getDocuments builds a SQL query string from the patient id plus the domain suffix read in init.
 * doQuery wraps that string into an AdhocQueryRequest through createSQLQueryMessage and sends it
 * with call. It then checks for a SOAP fault and a Success registry status and returns the
 * extrinsic objects from the result. init must run before getDocuments, because the domain field
 * it sets is appended to every query.
 */
package com.nortafen.hef.ihe.xds;

import com.nortafen.hef.service.SOAPService;
import com.nortafen.hef.service.ServiceException;
import com.nortafen.hef.xml.registry.infomodel.NamespaceConstants;
import com.nortafen.hef.xml.registry.infomodel.RegistryResponse;
import com.nortafen.hef.xml.registry.infomodel.SQLQueryResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDSService extends SOAPService 
		implements XDSServiceI, NamespaceConstants {
	
	public static String TRUE = "true";
	public static String FALSE = "false";
	
	public static String RETURN_TYPE_OBJECT_REF = "ObjectRef";
	
	public static String RETURN_TYPE_LEAF_CLASS = "LeafClass";
	
	public static String NSURI_XDS = 
			"urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1";

	/**
	 * Property name for the patient id domain.
	 */
	public static String PATIENT_ID_DOMAIN = "PATIENT_ID_DOMAIN";

	protected static Logger mLogger = 
			Logger.getLogger(XDSService.class.getName());
	  
	  /**
	   * Patient id domain.
	   */
	  private String mPatientIdDomain;
	  
	public static final String SERVICE_NAME = "XDS";

	/**
	 * The query ends with 'ei.value = ' so callers can append a quoted literal. The fixed
	 * identification scheme limits matches to one kind of external identifier, and only entries
	 * with status Approved are returned.
	 */
	protected static String QUERY =
	  "SELECT eo.id " +
	  "FROM ExtrinsicObject eo, ExternalIdentifier ei " +
	  "WHERE eo.id = ei.registryobject AND " +
	  "ei.identificationScheme='urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427' AND " +
	  "eo.status = 'Approved' AND ei.value = ";
	  
	public void init(Properties props) {

		super.init(props);
		
		// A missing property becomes an empty string, so queries then match the bare patient id. A
		// value that is set is trimmed of surrounding whitespace before it is appended.
		mPatientIdDomain = getProperty(PATIENT_ID_DOMAIN);

		if (mPatientIdDomain != null) {
			mPatientIdDomain = mPatientIdDomain.trim();
		}
		else {
			mPatientIdDomain = "";
		}

		mLogger.config("PATIENT_ID_DOMAIN = '" + mPatientIdDomain + "'");

	}

	public String getServiceName() {

		return SERVICE_NAME;
	}

	/**
	 * 
	 * @param query
	 * @param returnComposedObjects boolean
	 * @param returnType Either "ObjectRef" or "LeafClass"
	 * @return
	 * @throws Exception
	 */
	public SOAPMessage createSQLQueryMessage(String query, 
			String returnComposedObjects, String returnType) throws Exception {

		SOAPMessage message = createMessage();

		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

	    SOAPBody body = envelope.getBody();

	    SOAPElement ahqrElement = body.addChildElement("AdhocQueryRequest", 
	    		"", NSURI_XDS);

	    // The rim and query prefixes are declared on the request element before any child element
	    // that uses them is added, because SAAJ resolves a prefix against the declarations in
	    // scope when the child is created.
	    ahqrElement.addNamespaceDeclaration("rim", 
	    		"urn:oasis:names:tc:ebxml-regrep:rim:xsd:2.1");

	    ahqrElement.addNamespaceDeclaration("query", 
	    		"urn:oasis:names:tc:ebxml-regrep:query:xsd:2.1");

	    SOAPElement roElement = ahqrElement.addChildElement("ResponseOption", 
	    		"query");

	    Name returnComposedObjectsName = 
	    	envelope.createName("returnComposedObjects");

	    // The attribute names are created from local names only, so the attributes carry no prefix
	    // or namespace.
	    roElement.addAttribute(returnComposedObjectsName, 
	    		returnComposedObjects);

	    Name returnTypeName = envelope.createName("returnType");
	    
	    roElement.addAttribute(returnTypeName, returnType);

	    SOAPElement sqElement = ahqrElement.addChildElement("SQLQuery", "rim");

	    sqElement.addTextNode(query);

	    return message;
	}

	/**
	 * Query the repository using the XDS SQL query interface.
	 * @param query
	 * @param returnComposedObjects boolean
	 * @param returnType Either "ObjectRef" or "LeafClass"
	 * @return Collection of XDSDocumentEntry objects.
	 * @throws ServiceException
	 */
	public Collection doQuery(String query, 
			String returnComposedObjects, String returnType) 
			throws ServiceException {
		
		Collection docs = new ArrayList();  

		try {
			
			SOAPMessage request = 
				createSQLQueryMessage(
						query, 
						returnComposedObjects, 
						returnType);
	
			// Serializing the message costs time, so it is done only when FINEST logging is
			// enabled.
			if (mLogger.isLoggable(Level.FINEST)) {
				
				// save message as string for logging.
				ByteArrayOutputStream msg = new ByteArrayOutputStream();
				
				request.writeTo(msg);
				
				mLogger.log(Level.FINEST, msg.toString().trim());
	
			}
			
			SOAPMessage response = call(request);
	
			if (mLogger.isLoggable(Level.FINEST)) {
			
				// save message as string for logging.
				ByteArrayOutputStream msg = new ByteArrayOutputStream();
				
				response.writeTo(msg);
				
				mLogger.log(Level.FINEST, msg.toString().trim());
	
			}
			
			SOAPBody body = response.getSOAPBody();
			
			// Fault details are not read; any fault ends the query with a ServiceException.
			if (body.hasFault()) {
				
				body.getFault();
				
				String msg = "Received SOAPFault.";
				
				throw new ServiceException(msg);
			}
			
			NodeList rrNodeList = body.getElementsByTagNameNS(
					"urn:oasis:names:tc:ebxml-regrep:registry:xsd:2.1", "RegistryResponse");
	
			// Only the first RegistryResponse element in the body is used.
			Element rrElement = (Element) rrNodeList.item(0);
			
			RegistryResponse rr = 
					new RegistryResponse(rrElement);
	
			// Any status other than exactly Success, including a null status, is treated as
			// failure.
			if (!"Success".equals(rr.getStatus())) {
				
				String msg = "RegistryResponse status = '" 
						+ rr.getStatus() + "'.";
				
				throw new ServiceException(msg);
				
			}
	
			SQLQueryResult sqlqr = rr.getAdhocQueryResponse().getSQLQueryResult();	    
	
			docs = sqlqr.getExtrinsicObjects();
	
		} catch (Exception e) {
			
			// Every failure inside the try block, including the ServiceExceptions thrown above, is
			// wrapped again here as a ServiceException with this message and the original
			// exception as its cause.
			String msg = "Failure making SOAP call.";
			
			throw new ServiceException(msg, e);
		}
		
		return docs;			
	}

	/**
	 * Find the available documents for the given patient.
	 * @param patientId
	 * @return  Collection of XDSDocumentEntry objects.
	 * @throws ServiceException 
	 */
	public Collection getDocuments(String patientId) throws ServiceException {
		
		// quotes are doubled so the id stays inside the SQL string literal
		String escapedId = patientId == null ? null : patientId.replace("'", "''");
		
		// Example: patient id 12'3 with domain suffix D ends the query with ei.value = '12''3D'. A
		// null id puts the text null inside the literal, because string concatenation renders null
		// that way.
		String query = QUERY + "'" + escapedId + mPatientIdDomain + "'";
		
		// Full LeafClass objects, including composed objects, are requested instead of ObjectRef
		// references.
		return doQuery(query, TRUE, RETURN_TYPE_LEAF_CLASS);
	}

}
