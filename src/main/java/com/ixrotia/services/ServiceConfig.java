package com.ixrotia.services;

import com.ixrotia.common.Props;
import com.ixrotia.common.StringUtils;
import com.garderen.portal.log.LogWrapper;

import java.beans.Beans;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>This class defines service configurations as obtained from
 * <code>com.ixrotia.services.ServiceFrameworkManager</code>.</p>
 * 
 */
public class ServiceConfig implements Cloneable
{
	static Class serviceConfigClass;
	/**
	 * serviceConfigClass is filled on first use so the logger is bound to this class. A missing
	 * class surfaces as NoClassDefFoundError through classForName.
	 */
	private static final LogWrapper LOG = new LogWrapper(serviceConfigClass == null ? (serviceConfigClass = classForName("com.ixrotia.services.ServiceConfig")) : serviceConfigClass, "com.ixrotia.services");

	private String serviceCode;
	private String id;
	private String type;
	private Properties props = new Properties();

	/**
	 * Constructs a new service configuration instance based on the given service properties.  The returned set of init parameters
	 * is determined by the properties pertaining to that service as specified by the given filter criterion.  The expected property
	 * definitions are as follows:
	 * 
	 * <dl>
	 * <dt><i>serviceCode</i>.<i>id</i>.type</dt>
	 * <dd>The class name of the service.</dd>
	 * <dt><i>serviceCode</i>.<i>id</i>.code</dt>
	 * <dd>Alternative of type (kept for legacy support)</dd>
	 * <dt><i>serviceCode</i>.<i>id</i>.settings</dt>
	 * <dd>Optional service code filter to use when obtaining service settings/parameters.  By default, the service code filter
	 * used to configure the service will be used to find a set of service initialization parameters/settings.</dd>
	 * <dt><i>serviceCode</i>.<i>id</i>.initArgs or <i>serviceCode</i>.<i>id</i>.<i>&lt;setting&gt;</i>, ...</dt>
	 * <dd>A list of service initialization parameters/settings.</dd>
	 * </dl>
	 * 
	 * @param serviceCode The service code to use when searching for service properties (serviceCode.id...).
	 * @param id The id of the service instance being created.
	 * @param props All of the service properties to obtain service definitions from.  If this set of properties is used for obtaining
	 * service settings/parameters, it should probably not contain more than the settings relevant to the service instance being created.
	 */
	public ServiceConfig(String serviceCode, String id, Properties props) throws IllegalArgumentException
	{
		// Must set service code to initialized.
		if (StringUtils.isEmptyIgnoreWhitespace(serviceCode))
		{
			throw new IllegalArgumentException("Cannot initialize service with null serviceCode");
		}
		this.serviceCode = serviceCode;

		// Must set id to something non-null.
		if (StringUtils.isEmptyIgnoreWhitespace(id))
		{
			throw new IllegalArgumentException("Cannot initialize service with null service ID");
		}
		this.id = id;

		// Filter out service properties to obtain just those relevant to building the service.
		String codeFilter = serviceCode + "." + id;
		// The checks below use the short names code, type, settings and initArgs, so entries are
		// read without the codeFilter prefix. For example, "cache.main.type" with filter
		// "cache.main" is read as "type".
		Properties serviceProps = Props.filter(props, codeFilter);
		// No matching properties at all means the service is not defined.
		if (serviceProps.size() == 0)
		{
			throw new IllegalArgumentException("" + codeFilter + ": no properties found");
		}

		// Must get non-null service type and can't have both code and type set.
		if (serviceProps.containsKey("code") && serviceProps.containsKey("type"))
		{
			throw new IllegalArgumentException("" + codeFilter + ": service can't have both code and type");
		}
		else if (serviceProps.containsKey("code"))
		{
			type = (serviceProps.getProperty("code")).trim();
		}
		else if (serviceProps.containsKey("type"))
		{
			type = (serviceProps.getProperty("type")).trim();
		}
		else
		{
			throw new IllegalArgumentException("" + codeFilter + ": code not set for this service");
		}
		if (StringUtils.isEmptyIgnoreWhitespace(type))
		{
			throw new IllegalArgumentException("" + codeFilter + ": service cannot have an empty type");
		}

		// Cannot have both settings and initArgs set.
		if (serviceProps.containsKey("settings") && serviceProps.containsKey("initArgs"))
		{
			throw new IllegalArgumentException("" + codeFilter + ": can't set both settings and initArgs");
		}
		else if (serviceProps.containsKey("settings"))
		{
			// settings names another prefix, which is looked up in the full props passed in, not
			// in serviceProps.
			String paramCodeFilter = serviceProps.getProperty("settings");
			Properties parameters = Props.filter(props, paramCodeFilter);
			importParameters(parameters);
		}
		else if (serviceProps.containsKey("initArgs"))
		{
			// initArgs holds a whole properties-format text block.
			setInitParameters(serviceProps.getProperty("initArgs"));
		}

		// Import all of the properties under the service from above.
		importParameters(serviceProps);
	}

	private ServiceConfig(ServiceConfig config)
	{
		serviceCode = config.getServiceCode();
		id = config.getID();
		type = config.getType();
		// getInitParameters returns a clone, so the copy does not share its parameter table with
		// the source.
		props = config.getInitParameters();
	}

	/**
	 * Returns the service code that will be used in resource lookups (type.code, etc.).
	 */
	public String getServiceCode()
	{
		return serviceCode;
	}
	
	/**
	 * Returns the service identifier.
	 * 
	 * @return the service identifier
	 */
	public String getID() {
		return id;
	}

	/**
	 * <p>Returns the service class qualified name.</p>
	 * 
	 * @return the service class qualified name
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * <p>Sets the service class qualified name.</p>
	 * 
	 * @param type the service class qualified name
	 * @throws IllegalArgumentException Thrown if the given type is null or empty.
	 */
	public void setType(String type) {
		// Unlike the constructor, this stores the value without trimming it.
		if (StringUtils.isEmptyIgnoreWhitespace(type)) throw new IllegalArgumentException("Service types must be non-empty.");
		this.type = type;
	}
	
	/**
	 * <p>Returns the init parameter value for the given parameter name.</p>
	 * 
	 * @param name the init parameter name
	 * @return the init parameter value
	 */
	public String getInitParameter(String name) {
		return props.getProperty(name);
	}
	
	/**
	 * <p>Returns the init parameter value for the given parameter name.</p>
	 * 
	 * @param name the init parameter name
	 * @param defValue the default value to use if the parameter is missing
	 * @return the init parameter value
	 */
	public String getInitParameter(String name, String defValue) {
		return props.getProperty(name, defValue);
	}
	
	/**
	 * <p>Sets the init parameter value for the given parameter name.</p>
	 * 
	 * @param name the init parameter name
	 * @param value the init parameter value
	 */
	public void setInitParameter(String name, String value) {
		props.setProperty(name, value);
	}
	
	/**
	 * <p>Returns an enumeration of all init parameter names.</p>
	 * 
	 * @return an enumeration of all init parameter names
	 */
	public Enumeration getInitParameterNames() {
		return props.keys();
	}
		
	/**
	 * Returns a copy of all of the initialization parameters for this service.
	 * @return The copy of all of the initialization parameters.
	 */
	public Properties getInitParameters()
	{
		// Return clone of copy.
		return (Properties) props.clone();
	}

	/**
	 * Sets the initialization parameters for this service using the String passed in.  These parameters
	 * are in the format of a Java Properties instance.
	 * @param The init params to set.
	 */
	public void setInitParameters(String params)	{
		// Attempt to set the props as new properties.
		try	{
			// Assume that the parameters are formatted just like java.util.Properties and can be loaded as such.
			StringReader parameterReader = new StringReader(params);
			// The table is replaced only after a successful load, so a failed load (including a
			// null params) leaves the existing parameters in place.
			Properties loaded = new Properties();
			loaded.load(parameterReader);
			props = loaded;
		}
		catch (Exception e)	{
			// (keep the existing parameters if loading fails)
			LOG.info("could not load init parameters for " + toString() + ": " + e);
		}
	}

	/**
	 * Add all of the specified properties as initialization parameters for this service.
	 * @param parameters The properties to add to the init parameter list.
	 */
	public void importParameters(Properties parameters)
	{
		// Names already present are overwritten by the incoming values.
		props.putAll(parameters);
	}

	/**
	 * Implements the <code>clone()</code> method.
	 */
	public Object clone() {
		// Strings are shared with the source, but the parameter table is cloned.
		return new ServiceConfig(this);
	}
	
	/**
	 * Creates a new service based on this ServiceConfig instance.
	 * 
	 * @return The newly-initialized (but unstarted) service instance.
	 * @throws IOException Thrown if a problem was encountered when attempting to create the service (ie. init failed).
	 * @throws ClassNotFoundException Thrown if the service class could not be loaded (class definitions and/or type IDs
	 * do not match up).
	 */
	public Service createService() throws IOException, ClassNotFoundException
	{
		// Create a new, initialized instance of the service.
		LOG.debug("initializing service from " + toString());

		// Instantiate the service object.
		Service service = null;
		// getClassLoader returns null for classes loaded by the bootstrap loader, so the system
		// loader is used instead.
		ClassLoader cl = getClass().getClassLoader();
		if (cl == null)
		{
			cl = ClassLoader.getSystemClassLoader();
		}
		// A type that cannot be loaded raises ClassNotFoundException, and a class that does not
		// implement Service raises ClassCastException. The new service is then given a clone, so
		// its changes to parameters do not reach this config.
		service = (Service) Beans.instantiate(cl, getType());

		// Initialize the service (using a clone of our ServiceConfig instance).
		service.init((ServiceConfig) clone());

		LOG.info("service initialized: " + toString());
		return service;
	}

	/**
	 * Implements the <code>toString()</code> method.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("ServiceConfig(");
		sb.append("serviceCode=");
		sb.append(serviceCode);
		sb.append(", ");
		sb.append("id=");
		sb.append(id);
		sb.append(", ");
		sb.append("type=");
		sb.append(type);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Convenience method for Class.forName(className, ...), filtering the ClassNotFoundException into a NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// Turning the checked exception into an Error lets this be called from static field
			// initializers.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
