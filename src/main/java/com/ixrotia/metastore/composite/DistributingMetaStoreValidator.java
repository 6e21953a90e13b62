/*
 * Validates a distributing metastore's configuration: the "mount" indexed property set must hold
 * at least two entries, and each entry's "id" must be a ServiceProperty naming an existing,
 * enabled service configuration whose implementation class is SQLMetaStore. Failures are recorded
 * as error reasons on the set, entry or property rather than thrown, and validate returns false if
 * any check failed. findConfiguration resolves an ID by scanning all configurations of metastore
 * implementations obtained from the ServiceFrameworkManager singleton.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.services.ConfigurationValidator;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.Property;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.services.internal.ServiceFrameworkManager;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.naming.NamingException;

public class DistributingMetaStoreValidator implements ConfigurationValidator
{
  /**
   * Collects failures in isValid instead of returning early, so every entry gets its error marks
   * in a single pass.
   */
  public boolean validate(ServiceConfiguration configuration)
  {
    boolean isValid = true;

    IndexedPropertySet ips = (IndexedPropertySet) configuration.get("mount");
    // Only flags the set; a single mount still goes through the loop below and gets its own entry
    // errors marked too.
    if (ips.getPropertySet().length < 2) {
      ips.setErrorReason(new FormattableString(
        "Distributing store must have at least two distributed stores.", 
        Locale.US));
      isValid = false;
    }

    for (int i = 0; i < ips.getPropertySet().length; i++) {
      PropertySet ps = ips.getPropertySet(i);

      Property prop = null;
      // Null entries are skipped and leave isValid unchanged.
      if (ps != null) {
        prop = ps.get("id");
        if ((prop != null) && ((prop instanceof ServiceProperty))) {
          ServiceConfiguration sconfig = findConfiguration(((ServiceProperty)prop).getServiceID());

          if (sconfig != null) {
            // Both checks run independently, so a disabled non-SQL store receives two
            // setErrorReason calls, the "not enabled" one last.
            if (!sconfig.getServiceImplementationDefinition()
              .getImplementationClassName().equals("com.ixrotia.metastore.sql.SQLMetaStore"))
            {
              ps.setContainsErrors(true);
              prop.setErrorReason(new FormattableString(
                "Distributed stores must be leaf stores (i.e. SQLMetaStores).", 
                Locale.US));
              isValid = false;
            }
            if (!sconfig.isEnabled()) {
              ps.setContainsErrors(true);
              prop.setErrorReason(new FormattableString(
                "Distributed store is not enabled.", 
                Locale.US));
              isValid = false;
            }
          } else {
            ps.setContainsErrors(true);
            prop.setErrorReason(new FormattableString(
              "Distributed store is not configured.", 
              Locale.US));
            isValid = false;
          }
        } else {
          // Reached when "id" is missing or not a ServiceProperty; the reason is set only if a
          // property exists, but the entry and result are marked either way.
          ps.setContainsErrors(true);
          if (prop != null) {
            prop.setErrorReason(new FormattableString(
              "Properties could not be read", 
              Locale.US));
          }
          LOG.info("[com.ixrotia.metastore.composite.DistributingMetaStoreValidator] Property could not be retrieved from IndexedPropertySet for key id");
          isValid = false;
        }
      }
    }
    return isValid;
  }

  private ServiceConfiguration findConfiguration(String serviceID)
  {
    ServiceConfiguration sconfig = null;
    try
    {
      ServiceFrameworkManager sfm = ServiceFrameworkManager.getInstance();
      List configs = sfm.getServiceConfigurationsForImplementations(sfm.getServiceImplementationsForType("com.ixrotia.metastore"));
      Iterator iter = configs.iterator();
      // Stops at the first matching ID, so if IDs repeat the earliest configuration in the list
      // wins.
      while ((iter.hasNext()) && (sconfig == null)) {
        ServiceConfiguration config = (ServiceConfiguration)iter.next();
        if (config.getID().equals(serviceID)) {
          sconfig = config;
        }
      }
    }
    catch (SettingsException e)
    {
      LOG.info("[com.ixrotia.metastore.composite.DistributingMetaStoreValidator] Could not read metastore configurations: " + e);
    }
    catch (DeploymentException e)
    {
      LOG.info("[com.ixrotia.metastore.composite.DistributingMetaStoreValidator] Could not read metastore configurations: " + e);
    }
    catch (NamingException e)
    {
      LOG.info("[com.ixrotia.metastore.composite.DistributingMetaStoreValidator] Could not read metastore configurations: " + e);
    }

    // Null means either no match or a logged lookup failure; the caller cannot tell which.
    return sconfig;
  }
  /**
   * Static, so it is initialized when the class loads, before any method runs, despite being
   * declared last.
   */
  private static final LogWrapper LOG = new LogWrapper(
    DistributingMetaStoreValidator.class, 
    "com.ixrotia.metastore.composite");
}
