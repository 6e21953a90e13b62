/*
 * Picks, once during class initialization, which WsrpPortletRequestBroker implementation the
 * provider uses, then creates a new broker from it on each call. The class name comes from a
 * system property and defaults to InParallelWsrpPortletRequestBroker; an unknown name is logged
 * and replaced by that default. getWsrpPortletRequestBroker instantiates the stored class
 * reflectively. If access or instantiation fails, it falls back to a directly constructed
 * InParallelWsrpPortletRequestBroker.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation;

import com.garderen.portal.log.LogWrapper;

public class WsrpPortletRequestBrokerFactory {

   static Class factoryClass;

   /**
    * Cached Class for the default broker, loaded only when the configured class cannot be found.
    */
   static Class inParallelBrokerClass;

   private static final LogWrapper LOG = new LogWrapper(factoryClass == null ? (factoryClass = loadClass(
         "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.WsrpPortletRequestBrokerFactory")) : factoryClass,
         "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation");

   /**
    * System property naming a broker class; it is read once, in the private constructor.
    */
   private static final String REQUEST_BROKER_CLASSNAME_PROP = "portlet.wsrpcontainer.invocation.requestbrokerclassname";

   /**
    * Static fields initialize in textual order, so LOG already exists when this constructor's
    * error path logs; moving this line above LOG would leave the logger null there.
    */
   private static final WsrpPortletRequestBrokerFactory singletonInstance = new WsrpPortletRequestBrokerFactory();

   /**
    * Broker class used for every instance created; set in the constructor and not reassigned
    * afterwards.
    */
   private Class REQUEST_BROKER_CLASS;

   private WsrpPortletRequestBrokerFactory() {
      String requestBrokerClassName = System.getProperty(REQUEST_BROKER_CLASSNAME_PROP);
      if (requestBrokerClassName == null) {
         requestBrokerClassName = "com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.InParallelWsrpPortletRequestBroker";
      }
      // Only ClassNotFoundException is handled here; the loaded class is not checked against
      // WsrpPortletRequestBroker until the cast when a broker is instantiated.
      try {
         this.REQUEST_BROKER_CLASS = Class.forName(requestBrokerClassName);
      } catch (ClassNotFoundException exception) {
         LOG.error(new StringBuffer().append("Failed to location WsrpPortletRequestBroker implementation, ").append(requestBrokerClassName).toString(),
               exception);
         // Falls back to the default broker class; if that class were also absent, loadClass would
         // throw NoClassDefFoundError and the factory would fail to initialize.
         this.REQUEST_BROKER_CLASS = inParallelBrokerClass == null ? (inParallelBrokerClass = loadClass("com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.invocation.InParallelWsrpPortletRequestBroker"))
               : inParallelBrokerClass;
      }
   }

   public static WsrpPortletRequestBrokerFactory getInstance() {
      return singletonInstance;
   }

   /**
    * Returns a fresh broker per call rather than a shared one, so a configured implementation
    * needs an accessible no-argument constructor.
    */
   public WsrpPortletRequestBroker getWsrpPortletRequestBroker() {
      WsrpPortletRequestBroker requestBrokerToReturn;
      try {
         // IllegalAccessException and InstantiationException fall back to the default broker and
         // are logged; exceptions thrown inside the broker's constructor are not caught here.
         requestBrokerToReturn = (WsrpPortletRequestBroker) REQUEST_BROKER_CLASS.newInstance();
      } catch (IllegalAccessException exception) {
         StringBuffer errorMessage = new StringBuffer("Failed to instantiate WsrpPortletRequestBroker class: ");
         errorMessage.append(REQUEST_BROKER_CLASS.getName());
         errorMessage.append(".  Access not allowed.  Using InParallelWsrpPortletRequestBroker.");
         requestBrokerToReturn = new InParallelWsrpPortletRequestBroker();
         LOG.error(errorMessage.toString(), exception);
      } catch (InstantiationException exception) {
         StringBuffer errorMessage = new StringBuffer("Failed to instantiate WsrpPortletRequestBroker class: ");
         errorMessage.append(REQUEST_BROKER_CLASS.getName());
         errorMessage.append(".  Using InParallelWsrpPortletRequestBroker.");
         requestBrokerToReturn = new InParallelWsrpPortletRequestBroker();
         LOG.error(errorMessage.toString(), exception);
      }
      return requestBrokerToReturn;
   }

	/**
	 * Turns a missing class into NoClassDefFoundError for use in static field initializers.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
