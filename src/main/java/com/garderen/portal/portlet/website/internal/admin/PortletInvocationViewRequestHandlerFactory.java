/*
 * Supplies the admin console's portlet invocation handler through one static instance. On the
 * first call the implementation class is loaded by its fully qualified name and built with its
 * no-argument constructor. The result is cached in an instance field and reused. If loading or
 * construction fails, the error is logged and an IllegalStateException is thrown; the field then
 * stays null, so the next call tries again.
 */
package com.garderen.portal.portlet.website.internal.admin;

import com.garderen.portal.log.LogWrapper;

/**
 * Singleton factory for creating portlet invocation request handling services.
 */
public class PortletInvocationViewRequestHandlerFactory {

  private final static LogWrapper LOG = new LogWrapper(
	  PortletInvocationViewRequestHandlerFactory.class,
	  "com.garderen.portal.portlet.website"
  );

  /**
   * Resolved only at run time, so this class must be on the classpath, implement the handler
   * interface and have an accessible no-argument constructor.
   */
  private static final String PORTLET_INVOCATION_VIEW_HANDLER_IMPL_CLASSNAME =
	  "com.garderen.portal.website.admin.components.c_portlet_management_common.internal.PortletInvocationViewRequestHandlerImpl";

  /**
   * Private, so the static field below is the only instance.
   */
  private PortletInvocationViewRequestHandlerFactory() {
  }

  /**
   * Stays null until a creation succeeds; no other code here assigns it.
   */
  private PortletInvocationViewRequestHandler handler;

  /**
   * The singleton instance
   */
  private static final PortletInvocationViewRequestHandlerFactory singletonInstance =
	  new PortletInvocationViewRequestHandlerFactory();

  /**
   * Gets the singleton instance of this class.
   * @return the singleton.
   */
  public static PortletInvocationViewRequestHandlerFactory getInstance() {
	return singletonInstance;
  }

  /**
   * Creates a portlet invocation view request handler.
   * @return the instance of the PortletInvocationViewRequestHandler.
   */
  public PortletInvocationViewRequestHandler getPortletInvocationRequestHandler() {

	// Creation runs only while the field is null; after one success every call returns that same
	// object.
	if (handler == null) {
	  try {
		Class invocationHandlerClass = Class.forName(PORTLET_INVOCATION_VIEW_HANDLER_IMPL_CLASSNAME);
		handler = (PortletInvocationViewRequestHandler) invocationHandlerClass.newInstance();
	  } catch (ClassNotFoundException exception) {
		StringBuffer errorMessage = new StringBuffer("Failed locate class for ");
		errorMessage.append("PortletInvocationViewRequestHandlerImpl instance.  ");
		errorMessage.append("Please be sure that the portlet management common admin component ");
		errorMessage.append(" is properly deployed within Vignette Portal.");
		LOG.error(errorMessage.toString(), exception);
		// The thrown exception carries only the message, so the cause is available only in the log
		// entry.
		throw new IllegalStateException(errorMessage.toString());
	  } catch (InstantiationException exception) {
		StringBuffer errorMessage = new StringBuffer("Failed create PortletInvocationViewRequestHandlerImpl instance.  ");
		errorMessage.append("Please be sure that the portlet management common admin component ");
		errorMessage.append(" is properly deployed within Vignette Portal.");
		LOG.error(errorMessage.toString(), exception);
		throw new IllegalStateException(errorMessage.toString());
	  } catch (IllegalAccessException exception) {
		StringBuffer errorMessage = new StringBuffer("Failed create PortletInvocationViewRequestHandlerImpl instance.  ");
		errorMessage.append("Please be sure that the portlet management common admin component ");
		errorMessage.append(" is properly deployed within Vignette Portal.");
		LOG.error(errorMessage.toString(), exception);
		throw new IllegalStateException(errorMessage.toString());
	  }

	}

	return handler;
  }
}
