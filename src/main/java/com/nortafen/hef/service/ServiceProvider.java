/*
 * Registers service implementations under the names of their interfaces and builds instances of
 * them on request through a factory. The provider can be filled by hand or from an XML file, whose
 * constructor drives a Digester whose rules call setName, setSystemId, setDefaultFactory,
 * setProperty and addService on this object while parsing. createService looks up the
 * implementation recorded by addService, layers the provider-wide properties, the system id and
 * the per-service properties, and hands them to the factory. updateProperties changes only
 * existing property values, writing them into the same XML file before it swaps in the merged set.
 */
package com.nortafen.hef.service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A service provider keeps track of services that are available.
 * It can return an implementation of that service for a given
 * system. 
 *
 */

public class ServiceProvider {
	private String mName;
	/**
	 * Set only by the file constructor after a successful parse; while it is null,
	 * updateProperties changes memory alone and never touches a file.
	 */
	private String mFilename;
	private String mSystemId;
	private Properties mProps = new Properties();
	/**
	 * Maps an interface class name to the implementation Class that addService checked;
	 * createService and isServiceSupported look it up by that name.
	 */
	private Map mServiceMap = new HashMap();
	/**
	 * Maps the same interface class names to that service's own Properties, which may be null when
	 * the two-argument addService was used.
	 */
	private Map mServicePropsMap = new HashMap();

	/**
	 * Used by every service until a config file or caller replaces it, because getFactory always
	 * returns this one.
	 */
	private ServiceFactoryI mDefaultFactory =
		new ServiceDefaultFactory();
	
	/**
	 * Element names that updateProperty looks for when it rewrites property values in the config
	 * file.
	 */
	protected static final String PROPERTY_NODE_NAME = "property";
	protected static final String PROPERTY_NAME_NODE_NAME = "name";
	protected static final String PROPERTY_VALUE_NODE_NAME = "value";

	private static Logger mLogger =
	    Logger.getLogger(ServiceProvider.class.getName());

	public ServiceProvider() {
	}

	/**
	 * New service provider configured from an xml file through a digester
	 */

	public ServiceProvider (File file)
	    throws ServiceException {
		
		try {
			Digester digester = new Digester();
			digester.setValidating( false );
			digester.setLogger (new Jdk14Logger (mLogger.getName()));
			// Pushing this provider makes it the object that every rule below sets properties on
			// or calls methods on.
			digester.push( this );
			
			// set the name through the push object
			digester.addSetProperties("service-provider", "name", "name");
			digester.addSetProperties("service-provider", "systemId", "systemId");

			// create the default factory from the first param
			digester.addCallMethod( "service-provider/default-factory",
						"setDefaultFactory", 1 );
			// The body text of the class child becomes the single argument, so the String overload
			// is chosen, which loads the class by name.
			digester.addCallParam( "service-provider/default-factory/class", 0);
			
			// create a new property from two callparams
			digester.addCallMethod( "service-provider/property",
						"setProperty", 2 );
			// Each property element needs both child bodies before setProperty is called with the
			// pair.
			digester.addCallParam( "service-provider/property/name", 0);
			digester.addCallParam( "service-provider/property/value", 1);
			
			// create a new inteface+impl from two children
			digester.addCallMethod("service-provider/service",
						"addService", 2);
			digester.addCallParam("service-provider/service/interface-class", 0);
			digester.addCallParam("service-provider/service/impl-class", 1);

			// Rules fire during this parse, so the name, properties and services are already set
			// when it returns.
			digester.parse(file);
			// Recorded only after the parse succeeds, so a failed parse leaves no file bound for
			// later updates.
			setFilename(file.getPath());
		}
		catch (Exception e) {
			String msg = "Exception constructing ServiceProvider for " +
					"config file '"+file.getName()+"'";
			// Any parse or rule failure, including a ServiceException from addService, is wrapped
			// with the file name.
			throw new ServiceException(msg,e);
		}
	}

	public String getName() {
		return mName;
	}

	public void setName(String n) {
		mName = n;
	}

	public String getFilename() {
		return mFilename;
	}

	protected void setFilename(String n) {
		mFilename = n;
	}

	public String getSystemId() {
		return mSystemId;
	}

	public void setSystemId(String n) {
		mSystemId = n;
	}

	public Properties getProperties() {
		return mProps;
	}

	/**
	 * Synchronized so that concurrent updates do not interleave the file write and the swap of
	 * mProps.
	 */
	public synchronized void updateProperties(Properties props)
	throws Exception {
		if(props == null) {
			return;
		}
		
		Properties tempProps = new Properties();
		tempProps.putAll (mProps);
		tempProps.putAll(props);
		// A key not yet present grows the merged set. For example, mProps {a,b} merged with {b,c}
		// gives 3 entries, more than 2, so the call is rejected and nothing changes.
		if(tempProps.size() > mProps.size()) {
			throw new Exception("Attempted to add new properties");
		}
		if(getFilename() != null) {
			// The file is rewritten before the swap. If the write throws, mProps keeps its old
			// values.
			updateFile(props);
		}
		mProps = tempProps;
	}

	public String getProperty(String key) {
		return mProps.getProperty(key);
	}
	
	public void addProperty(String key, String value) {
		mProps.setProperty (key, value);
	}

	public void setProperty(String key, String value) {
		mProps.setProperty (key, value);
	}

	public Properties getServiceProperties(String serviceClassName) {
		return (Properties) mServicePropsMap.get(serviceClassName);
	}

	public boolean isServiceSupported( Class c ) {
		return mServiceMap.containsKey( c.getName() );
	}

	/**
	 * Every class gets the same default factory, so the argument is not consulted.
	 */
	public ServiceFactoryI getFactory( Class c ) {
		// just return the default factory
		return getDefaultFactory();
	}

	public ServiceFactoryI getDefaultFactory() {
		return mDefaultFactory;
	}

	public void setDefaultFactory( ServiceFactoryI sf ) {
		mDefaultFactory = sf;
	}

	public void setDefaultFactory( String factoryClassName ) {
		try {
			mLogger.config("factoryClassName "+factoryClassName);
			Class sfClass = Class.forName(factoryClassName);
			// The class needs a public no-argument constructor. If loading, instantiation or the
			// cast fails, the error is only logged and the previous default factory stays in
			// place.
			setDefaultFactory( (ServiceFactoryI ) sfClass.newInstance() );
		}
		catch (Exception e) {
			String msg = "Failed to set default factory to "+
				factoryClassName+".";

			mLogger.severe( msg );
		}
	}

	public void addService( String className, String implClassName,
				Properties props ) throws ServiceException {
		Class interfaceClass = null;
		Class implClass = null;
		try {
			interfaceClass = Class.forName(className);
			implClass = Class.forName(implClassName);
		}catch( ClassNotFoundException cnfe) {
			String msg = "Failed instanitating classes for service '" +
				className + "'. \n"+
				"Please validate the services xml configuration file for "+getSystemId()+" service. ";

			mLogger.log (Level.SEVERE, msg, cnfe);
			// An unknown class is logged and skipped rather than thrown, so parsing a config file
			// continues with the remaining services.
			return;
		}catch( Exception e) {
			String msg = "Failed instanitating classes for service '" +
				className + "'. ";

			mLogger.log (Level.SEVERE, msg, e);
			throw new ServiceException( msg, e );
		}	
		// check for valid interface/impl relationship
		if ( !ServiceI.class.isAssignableFrom( interfaceClass )) {
			String msg = "Can not add service '"+className+"'. " +
				"It does not implement ServiceI.";

			mLogger.log (Level.SEVERE, msg);
			throw new ServiceException( msg );
		}
		else if( !interfaceClass.isAssignableFrom( implClass )) {
			String msg = "Can not add service '"+className+"'. "+
				"'"+implClassName+"' does not "+
				"implement '"+className+"'.";

			mLogger.log (Level.SEVERE, msg);
			throw new ServiceException( msg );
		}
		else {
			// A second registration of the same interface name replaces both the implementation
			// and its properties.
			mServiceMap.put( className, implClass);
			mServicePropsMap.put (className, props);

			mLogger.config( getName()+" added service "+
					className+" / "+
					implClassName+ " with properties: "+props ); 
		}
	}
	
	public void addService( String className, String implClassName ) 
	    throws ServiceException {
		
		addService( className, implClassName, null );
	}

	public ServiceI createService( Class c ) throws ServiceException {
		ServiceI service = null;
		ServiceFactoryI sf = getFactory( c );
		Class implClass = (Class) mServiceMap.get( c.getName() );

		try {
			Properties props = new Properties();
			// Layering order decides precedence. Provider properties come first, then SYSTEM_ID,
			// then per-service properties. For example, provider timeout=10 and service timeout=5
			// give the factory timeout=5.
			props.putAll(getProperties());
			props.setProperty("SYSTEM_ID", getSystemId());

			Properties serviceProps = getServiceProperties(c.getName());
			if (serviceProps != null) {
				props.putAll(serviceProps);
			}

			service = sf.createService( implClass, props );
		}
		catch (Exception e) {
			String msg = "ServiceProvider "+getName()+
				" could not create service "+
				c.getName()+".";

			// Both hints may be appended, and the original exception stays attached as the cause.
			if( sf == null ) {
				msg += "  No service factory found.";
			}
			if( implClass == null ) {
				msg += "  The service is not supported.";
			}
			throw new ServiceException (msg,e);
		}					

		return service;
	}	
	
	/**
	 * Re-parses the config file, rewrites the matching property values and overwrites the same
	 * file. Errors are rethrown unchecked, so a failed write is reported to the caller.
	 */
	protected void updateFile(Properties newProps) {
		try {
			DocumentBuilderFactory dbf =
				DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			// do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			DocumentBuilder db = dbf.newDocumentBuilder();
			// The file is parsed again from disk rather than built from memory, so its other
			// content and layout of elements are kept and only the property values are altered.
			Document doc = db.parse(getFilename());
			updateProperties(doc, newProps);

			Transformer transformer =
				TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(doc);

			StreamResult result =
				new StreamResult(new File(getFilename()));
			// Overwrites the same file that was just read.
			transformer.transform(source, result);
			
		}catch(Exception e) {
			throw new IllegalStateException("Failed to write config file '" +
				getFilename() + "'", e);
		}
	}
	
	/**
	* Walk through the properties nodes.
	* 
	*/
	protected void updateProperties(Document doc, Properties newProps) {
		// Every element named property anywhere in the document is visited, not only direct
		// children of the root.
		NodeList propertyNodes = doc.getElementsByTagName(PROPERTY_NODE_NAME);
		for(int i = 0; i < propertyNodes.getLength(); i++) {
			updateProperty(doc, propertyNodes.item(i), newProps);
		}
	}
	
	/**
	 * Update the properties node value.
	 * 
	 */
	protected void updateProperty(Document doc, Node propertyNode, Properties props) {
		NodeList propertyNodes = propertyNode.getChildNodes();
		String name = null;
		Node valueNode = null;
		for(int j = 0; j < propertyNodes.getLength(); j++) {
			Node childNode = propertyNodes.item(j);
			if(childNode.getNodeType() == Node.ELEMENT_NODE) {
				if(PROPERTY_NAME_NODE_NAME.equals(childNode.getNodeName())) {
					// The name is the text of the name element's first child. If several name
					// elements appear, the last one wins.
					name = childNode.getFirstChild().getNodeValue();
				}else if(PROPERTY_VALUE_NODE_NAME.equals(childNode.getNodeName())) {
					valueNode = childNode;
				}
			}
		}
		
		String newValue = props.getProperty(name);
		// Properties not mentioned in the new set are left as they are in the file.
		if(newValue != null) {
			Node valueNodeValue = valueNode.getFirstChild();
			if(valueNodeValue != null) {
				valueNodeValue.setNodeValue(newValue);
			}else {
				// An empty value element has no text child, so one is created to hold the new
				// value.
				valueNode.appendChild(doc.createTextNode(newValue));
			}
		}
	}
}
