/*
 * Sends MWS requests to a remote server as SOAP envelopes and turns the replies into model objects
 * or exceptions. init reads a timeout, creates a thread group and registers a bean translator for
 * each MWS element name. communicateWithMWSServer then builds an envelope, runs it on a worker
 * thread in that group, waits up to the timeout and inspects the envelope that comes back. A SOAP
 * fault becomes an InstanceInvalidationException when its details carry an
 * InstanceInvalidationResponse, and a TransmissionFailureException otherwise. A normal reply must
 * be named after the request plus a suffix and must hold a parameter of the expected class, and
 * model classes are resolved once into static fields through loadClass.
 */
package com.ixrotia.mws.service.version1_0.soap;

import com.ixrotia.mws.model.InstanceInvalidationException;
import com.ixrotia.mws.model.MWSConstants;
import com.ixrotia.mws.model.ProtocolDescriptor;
import com.ixrotia.mws.model.version1_0.InstanceInvalidationResponse;
import com.ixrotia.mws.service.MWSAddress;
import com.ixrotia.mws.service.TransmissionFailureException;
import com.ixrotia.mws.service.version1_0.GenericMWSCommunicationService;
import com.ixrotia.services.ServiceConfig;
import com.ixrotia.services.ServiceException;
import com.ixrotia.soap.QName;
import com.ixrotia.soap.SOAPException;
import com.ixrotia.soap.model.Body;
import com.ixrotia.soap.model.Container;
import com.ixrotia.soap.model.Envelope;
import com.ixrotia.soap.model.Fault;
import com.ixrotia.soap.model.Header;
import com.ixrotia.soap.translation.GenericBeanTranslator;
import com.ixrotia.soap.translation.TranslatorRegistry;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

/**
 * SOAP transport for the version 1.0 MWS service. Instance state (timeout, thread group,
 * translator registry) is filled in by init, and each request uses it.
 */
public class SOAPMWSCommunicationService extends GenericMWSCommunicationService
{
	/**
	 * The logging class is resolved through the same lazy class cache as the model classes, so a
	 * failed lookup surfaces as NoClassDefFoundError while the class is initialised.
	 */
	private static final LogWrapper LOG = new LogWrapper(SOAPMWSCommunicationService.soapMWSCommunicationServiceClass == null ? (SOAPMWSCommunicationService.soapMWSCommunicationServiceClass=loadClass("com.ixrotia.mws.service.version1_0.soap.SOAPMWSCommunicationService")):SOAPMWSCommunicationService.soapMWSCommunicationServiceClass, "com.ixrotia.mws.service.version1_0.soap");

	/**
	 * Appended to the request name to form the expected reply element name, so a request named
	 * getView must be answered by getViewResponse.
	 */
	private static final String RESPONSE_SUFFIX="Response";

	/**
	 * Created in init and named with the service ID; every worker thread for a request is placed
	 * in this group.
	 */
	private ThreadGroup serviceThreadGroup;

	/**
	 * The single protocol this service speaks, soap 1.0. It is sent in every request header and is
	 * the only descriptor that supportsProtocol accepts.
	 */
	private static final ProtocolDescriptor protocol = new ProtocolDescriptor("soap", 1, 0);

	protected ProtocolDescriptor getSupportedProtocolDescriptor()
	{
		return protocol;
	}

	/**
	 * Name of the init parameter that overrides requestTimeout, read as milliseconds.
	 */
	private final static String PROPERTY_TIMEOUT = "timeout";

	private final static String MWS_NAMESPACE = "http://www.ixrotia.com/soap/mws";

	/**
	 * Default wait per request when the timeout parameter is absent or not a valid long.
	 */
	private long requestTimeout = 30000l; //milliseconds

	/**
	 * Maps qualified element names in the MWS namespace to model classes; empty until init
	 * registers the mappings, and passed to every worker thread.
	 */
	private TranslatorRegistry translatorRegistry;

	/**
	 * One translator instance is shared by all registered element names.
	 */
	private GenericBeanTranslator beanTranslator;

	/**
	 * Only empty helpers are created here; init must still run before requests can be translated.
	 */
	public SOAPMWSCommunicationService()
	{
		super();
		translatorRegistry = new TranslatorRegistry();
		beanTranslator = new GenericBeanTranslator();
	}

	/**
	 * Builds the request envelope, sends it on a separate thread, waits at most requestTimeout ms
	 * and returns the first reply parameter that is an instance of responseClass. Every transport,
	 * timeout or content problem is reported as TransmissionFailureException, and a fault carrying
	 * an InstanceInvalidationResponse as InstanceInvalidationException.
	 */
	protected Object communicateWithMWSServer(MWSAddress address, String requestName, Object requestObject, Class responseClass) throws TransmissionFailureException, InstanceInvalidationException
	{
		Envelope requestEnv = new Envelope();
		Body b = new Body();
		requestEnv.setBody(b);
		Header h = new Header();
		requestEnv.setHeader(h);
		// The protocol descriptor goes into the header so the server can see which protocol
		// version the client uses.
		h.addParameter(MWSConstants.QNAME_PROTOCOL, protocol, true);
		// The body element is named by the request name, qualified with the address's service
		// name, and the container itself is bound to the MWS namespace.
		Container c =  new Container(new QName(address.getServiceName(), requestName), "http://www.ixrotia.com/soap/mws");
		b.setContents(c);
		// The payload is always sent under the parameter name "request".
		c.addParameter("request",requestObject);
		Envelope responseEnv = null;
		try
		{
			// A malformed address URI fails here, before any thread starts, and is mapped to
			// TransmissionFailureException below.
			MWSRequestThread t = new MWSRequestThread(serviceThreadGroup, new URL(address.getURI()), requestEnv, translatorRegistry, requestName);
			t.start();
			// The deadline is fixed once the worker has started. Example: timeout 30000 and start
			// at T gives T+30000, and if join returns at T+1200 the check below passes.
			long tooLongTime = System.currentTimeMillis()+requestTimeout;
			try
			{
				// An interrupt of the calling thread ends the wait early, stops the worker and is
				// reported to the caller with the interrupt status kept.
				t.join(requestTimeout);
			}
			catch (InterruptedException e)
			{
				t.interrupt();
				Thread.currentThread().interrupt();
				throw new TransmissionFailureException(e, "Request was interrupted.");
			}
			// join returns either when the worker ends or when the wait expires, so the clock
			// decides which happened; reaching the deadline counts as a timeout and the worker is
			// interrupted.
			if(tooLongTime <= System.currentTimeMillis())
			{
				t.interrupt();
				throw new TransmissionFailureException("Request timed out.");
			}
			// The worker records its failure instead of throwing, so it is read back here and
			// sorted by type: I/O problems, SOAP protocol problems (also logged) and anything
			// else.
			if(t.getRequestException()!=null)
			{
				Exception re = t.getRequestException();
				if((re instanceof IOException))
					throw new TransmissionFailureException(re, "General Transmission error.");
				else if((re instanceof SOAPException))
				{
					LOG.error("SOAP Protocol Fault", re);
					throw new TransmissionFailureException(re, "SOAP Transmission Exception occured.");
				}
				else
					throw (RuntimeException) re;
			}
			// Read only after the worker has finished; it may still be null, which the next check
			// reports.
			responseEnv = t.getResponseEnvelope();
		}
		catch (MalformedURLException mue)
		{
			throw new TransmissionFailureException(mue, "URL provided was malformed.");
		}

		// A missing envelope or body is treated as an empty reply and fails the request.
		if(responseEnv==null||
			responseEnv.getBody() == null)
			throw new TransmissionFailureException("No Valid Content Supplied.");
		// Fault handling scans every detail container and every parameter in it, and the first
		// InstanceInvalidationResponse found ends the scan with InstanceInvalidationException.
		if(responseEnv.getBody().getFault() != null)
		{
			Fault fault = responseEnv.getBody().getFault();
			Iterator details = fault.getDetails();
			while(details.hasNext())
			{
				Container detail = (Container)details.next();
				Iterator exceptions = detail.getParameterNames();
				while(exceptions.hasNext())
				{
					String excName = (String)exceptions.next();
					Object exc = detail.getParameter(excName);
					if(exc instanceof InstanceInvalidationResponse)
						throw new InstanceInvalidationException((InstanceInvalidationResponse)exc);
				}
			}
			// No invalidation detail was found, so the fault is reported as code and string joined
			// by " : ". For example, code Server with string Busy gives "Server : Busy".
			throw new TransmissionFailureException(new StringBuffer().append(fault.getFaultCode()).append(" : ").append(fault.getFaultString()).toString());
		}
		else
		{
			// A reply without a fault must carry contents whose name matches the request, so a
			// reply to a different request is rejected.
			Container c2 = responseEnv.getBody().getContents();
			if(!c2.getQName().equals(new QName(address.getServiceName(), new StringBuffer().append(requestName).append(RESPONSE_SUFFIX).toString())))
			{
				throw new TransmissionFailureException("Response QName does not match the request.");
			}
			// Parameters are checked in the container's iteration order and the first one that is
			// an instance of responseClass wins; a null parameter never matches.
			Iterator names = c2.getParameterNames();
			while(names.hasNext())
			{
				String name = (String)names.next();
				Object param = c2.getParameter(name);
				if(responseClass.isInstance(param))
					return param;

			}
			// Reached when the reply is well formed but holds no parameter of the requested class.
			throw new TransmissionFailureException("No Response object was sent in the reply.");
		}
	}

	public String getServiceInfo()
	{
		// Fixed description text; it does not depend on configuration.
		return "SOAP MWS Implementation August 2000 - Sample Author";
	}

	/**
	 * Adds nothing to the parent's start; setup happens in init.
	 */
	public void start() throws ServiceException
	{
		super.start();
	}

	/**
	 * Delegates to the parent; the thread group and registry are left as they are.
	 */
	public void stop()
	{
		super.stop();
	}

	/**
	 * The class name qualifies the static field because the parameter of the same name hides it;
	 * matching relies on ProtocolDescriptor.equals.
	 */
	public boolean supportsProtocol(ProtocolDescriptor protocol)
	{
		return SOAPMWSCommunicationService.protocol.equals(protocol);
	}

	/**
	 * Must run before any request, since it creates the thread group and fills the translator
	 * registry that communicateWithMWSServer passes to each worker.
	 */
	public void init(ServiceConfig serviceConfig)
	{
		super.init(serviceConfig);
		// getID is called after super.init so the group name carries the configured service ID,
		// for example "SOAP Request Thread Group [mws1]".
		serviceThreadGroup = new ThreadGroup(new StringBuffer().append("SOAP Request Thread Group [").append(getID()).append("]").toString());
		try
		{
			// Long.parseLong throws NumberFormatException both for a missing (null) parameter and
			// for non-numeric text, so in either case the earlier value, 30000 ms by default, is
			// kept.
			requestTimeout = Long.parseLong(serviceConfig.getInitParameter(PROPERTY_TIMEOUT));
		}
		catch(NumberFormatException nfe)
		{}
		// Each registration binds an element name in the MWS namespace to a model class, with the
		// shared bean translator converting between the two; these names are what the worker can
		// serialise and deserialise.
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "content"), contentClass==null ? (contentClass=loadClass("com.ixrotia.mws.model.version1_0.Content")):contentClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "group"), groupClass==null ? (groupClass=loadClass("com.ixrotia.mws.model.version1_0.Group")):groupClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "group-info"), groupInfoClass==null ? (groupInfoClass=loadClass("com.ixrotia.mws.model.version1_0.GroupInfo")):groupInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "look-and-feel-config"), lookAndFeelConfigClass==null ? (lookAndFeelConfigClass=loadClass("com.ixrotia.mws.model.version1_0.LookAndFeelConfig")):lookAndFeelConfigClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "module-info"), moduleInfoClass==null ? (moduleInfoClass=loadClass("com.ixrotia.mws.model.version1_0.ModuleInfo")):moduleInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "page"), pageClass==null ? (pageClass=loadClass("com.ixrotia.mws.model.version1_0.Page")):pageClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "page-info"), pageInfoClass==null ? (pageInfoClass=loadClass("com.ixrotia.mws.model.version1_0.PageInfo")):pageInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "parameter"), parameterClass==null ? (parameterClass=loadClass("com.ixrotia.mws.model.version1_0.Parameter")):parameterClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "parameter-set"), parameterSetClass==null ? (parameterSetClass=loadClass("com.ixrotia.mws.model.version1_0.ParameterSet")):parameterSetClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "permission"), permissionClass==null ? (permissionClass=loadClass("com.ixrotia.mws.model.version1_0.Permission")):permissionClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "permission-set"), permissionSetClass==null ? (permissionSetClass=loadClass("com.ixrotia.mws.model.version1_0.PermissionSet")):permissionSetClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "process-config"), processConfigClass==null ? (processConfigClass=loadClass("com.ixrotia.mws.model.version1_0.ProcessConfig")):processConfigClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "property"), propertyClass==null ? (propertyClass=loadClass("com.ixrotia.mws.model.Property")):propertyClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "property-set"), propertySetClass==null ? (propertySetClass=loadClass("com.ixrotia.mws.model.PropertySet")):propertySetClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "server-info"), serverInfoClass==null ? (serverInfoClass=loadClass("com.ixrotia.mws.model.version1_0.ServerInfo")):serverInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "user-info"), userInfoClass==null ? (userInfoClass=loadClass("com.ixrotia.mws.model.version1_0.UserInfo")):userInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "view"), viewClass==null ? (viewClass=loadClass("com.ixrotia.mws.model.version1_0.View")):viewClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "view-info"), viewInfoClass==null ? (viewInfoClass=loadClass("com.ixrotia.mws.model.version1_0.ViewInfo")):viewInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "view-request"), viewRequestClass==null ? (viewRequestClass=loadClass("com.ixrotia.mws.model.version1_0.ViewRequest")):viewRequestClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "view-response"), viewResponseClass==null ? (viewResponseClass=loadClass("com.ixrotia.mws.model.version1_0.ViewResponse")):viewResponseClass, beanTranslator);
		// This mapping lets fault details be turned into InstanceInvalidationResponse objects,
		// which the fault scan in communicateWithMWSServer looks for.
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "instance-invalidation-response"), instanceInvalidationResponseClass==null ? (instanceInvalidationResponseClass=loadClass("com.ixrotia.mws.model.version1_0.InstanceInvalidationResponse")):instanceInvalidationResponseClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "configuration-descriptor-request"), configurationDescriptorRequestClass==null ? (configurationDescriptorRequestClass=loadClass("com.ixrotia.mws.model.version1_0.ConfigurationDescriptorRequest")):configurationDescriptorRequestClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "configuration-descriptor-response"), configurationDescriptorResponseClass==null ? (configurationDescriptorResponseClass=loadClass("com.ixrotia.mws.model.version1_0.ConfigurationDescriptorResponse")):configurationDescriptorResponseClass, beanTranslator);
		// The protocol descriptor placed in each request header is translated through this
		// mapping.
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "protocol-descriptor"), protocolDescriptorClass==null ? (protocolDescriptorClass=loadClass("com.ixrotia.mws.model.ProtocolDescriptor")):protocolDescriptorClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "cache-invalidation-set"), cacheInvalidationSetClass==null ? (cacheInvalidationSetClass=loadClass("com.ixrotia.mws.model.version1_0.CacheInvalidationSet")):cacheInvalidationSetClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "cache-invalidation-filter"), cacheInvalidationFilterClass==null ? (cacheInvalidationFilterClass=loadClass("com.ixrotia.mws.model.version1_0.CacheInvalidationFilter")):cacheInvalidationFilterClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "locale-info"), localeInfoClass==null ? (localeInfoClass=loadClass("com.ixrotia.mws.model.version1_0.LocaleInfo")):localeInfoClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "entitlement"), entitlementClass==null ? (entitlementClass=loadClass("com.ixrotia.mws.model.version1_0.Entitlement")):entitlementClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "module-configuration-migration-request"), moduleConfigurationMigrationRequestClass==null ? (moduleConfigurationMigrationRequestClass=loadClass("com.ixrotia.mws.model.version1_0.ModuleConfigurationMigrationRequest")):moduleConfigurationMigrationRequestClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "module-configuration-migration-response"), moduleConfigurationMigrationResponseClass==null ? (moduleConfigurationMigrationResponseClass=loadClass("com.ixrotia.mws.model.version1_0.ModuleConfigurationMigrationResponse")):moduleConfigurationMigrationResponseClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "user-configuration-migration-request"), userConfigurationMigrationRequestClass==null ? (userConfigurationMigrationRequestClass=loadClass("com.ixrotia.mws.model.version1_0.UserConfigurationMigrationRequest")):userConfigurationMigrationRequestClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "user-configuration-migration-response"), userConfigurationMigrationResponseClass==null ? (userConfigurationMigrationResponseClass=loadClass("com.ixrotia.mws.model.version1_0.UserConfigurationMigrationResponse")):userConfigurationMigrationResponseClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "document-set"), documentSetClass==null ? (documentSetClass=loadClass("com.ixrotia.mws.model.version1_0.DocumentSet")):documentSetClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "document"), documentClass==null ? (documentClass=loadClass("com.ixrotia.mws.model.version1_0.Document")):documentClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "billing-event-set"), billingEventSetClass==null ? (billingEventSetClass=loadClass("com.ixrotia.mws.model.BillingEventSet")):billingEventSetClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "billing-event"), billingEventClass==null ? (billingEventClass=loadClass("com.ixrotia.mws.model.BillingEvent")):billingEventClass, beanTranslator);
		translatorRegistry.registerTranslator(new QName(MWS_NAMESPACE, "service-version-descriptor"), serviceVersionDescriptorClass==null ? (serviceVersionDescriptorClass=loadClass("com.ixrotia.mws.model.ServiceVersionDescriptor")):serviceVersionDescriptorClass, beanTranslator);
	}

	// Class cache
	static Class soapMWSCommunicationServiceClass;
	static Class contentClass=null;
	static Class groupClass=null;
	static Class groupInfoClass=null;
	static Class lookAndFeelConfigClass=null;
	static Class moduleInfoClass=null;
	static Class pageClass=null;
	static Class pageInfoClass=null;
	static Class parameterClass=null;
	static Class parameterSetClass=null;
	static Class permissionClass=null;
	static Class permissionSetClass=null;
	static Class processConfigClass=null;
	static Class propertyClass=null;
	static Class propertySetClass=null;
	static Class serverInfoClass=null;
	static Class userInfoClass=null;
	static Class viewClass=null;
	static Class viewInfoClass=null;
	static Class viewRequestClass=null;
	static Class viewResponseClass=null;
	static Class instanceInvalidationResponseClass=null;
	static Class configurationDescriptorRequestClass=null;
	static Class configurationDescriptorResponseClass=null;
	static Class protocolDescriptorClass=null;
	static Class cacheInvalidationSetClass=null;
	static Class cacheInvalidationFilterClass=null;
	static Class localeInfoClass=null;
	static Class entitlementClass=null;
	static Class moduleConfigurationMigrationRequestClass=null;
	static Class moduleConfigurationMigrationResponseClass=null;
	static Class userConfigurationMigrationRequestClass=null;
	static Class userConfigurationMigrationResponseClass=null;
	static Class documentSetClass=null;
	static Class documentClass=null;
	static Class billingEventSetClass=null;
	static Class billingEventClass=null;
	static Class serviceVersionDescriptorClass=null;

	/**
	 * Resolves a class by its fully qualified name and turns ClassNotFoundException into
	 * NoClassDefFoundError carrying the same message, so callers need no checked-exception
	 * handling.
	 */
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
