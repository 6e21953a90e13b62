/*
 * On construction, asks the framework for the default instance ID for this service code, then
 * initialises itself with the harness map and that ID. It throws ServiceException when no default
 * is found.
 */
package com.ixrotia.services.internal;

import com.ixrotia.services.ServiceException;
import com.ixrotia.services.ServiceManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.List;
import java.util.Map;

public class TraditionalServiceManager extends ServiceManager
{
  // The class object is looked up once and cached for the logger.
  private static final LogWrapper LOG = new LogWrapper(TraditionalServiceManager.cachedClass == null ? (TraditionalServiceManager.cachedClass = loadClass("com.ixrotia.services.internal.TraditionalServiceManager")) : TraditionalServiceManager.cachedClass, "com.ixrotia.services.internal");

  /**
   * Declared after LOG but has no initializer, so it is still null when LOG's initializer runs,
   * which then loads the class and stores it here.
   */
  static Class cachedClass;

  public TraditionalServiceManager(ServiceFrameworkManager framework, String service_code, Map harnesses, List meta_configurations, List instances)
    throws ServiceException
  {
    super(service_code);

    String ID = framework.getDefaultServiceIDForType(service_code, meta_configurations, instances);
    // A null or empty ID falls to the else branch and aborts construction.
    if (!StringUtils.isEmpty(ID))
    {
      LOG.debug("Service \"" + service_code + "\" is using instance \"" + ID + "\" as default.");
      init(harnesses, ID);
    }
    else
    {
      throw new ServiceException("INVALID STATE: Service \"" + service_code + "\" has no default service ID." );
    }
  }

  /**
   * Wraps the checked ClassNotFoundException in an error so the method can be called from a static
   * field initializer.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
