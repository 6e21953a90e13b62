/*
 * Packages one service instance's configuration as a deployable component archive and writes it to
 * a stream. export builds the archive through getComponentArchive, which gets the deployment and
 * service-framework managers and creates an archive of component type "Service Instances" named by
 * the service key. It then attaches the instance configuration, copies a localized title and
 * description from the default-locale bundle, and synchronizes localization resources.
 * addRequiredComponents walks the configuration's property definitions, recursing into indexed
 * property sets, and groups referenced service IDs by type ID. Each matching service instance is
 * recorded as a required component, and any checked failure is logged and rethrown as
 * ArchiveException.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.util.SelfExporting;
import com.ixrotia.i18n.LocalizedBundle;
import com.ixrotia.i18n.LocalizedBundleManager;
import com.ixrotia.services.IndexedPropertySet;
import com.ixrotia.services.PropertySet;
import com.ixrotia.services.ServiceConfiguration;
import com.ixrotia.services.ServiceProperty;
import com.ixrotia.settings.SettingsException;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingException;

public class SelfExportingServiceConfiguration implements SelfExporting
{

    /**
     * Logger whose Class argument is resolved lazily: the static
     * selfExportingServiceConfigurationClass field is loaded by name on first use and reused
     * afterwards.
     */
    private static final LogWrapper LOG = new LogWrapper(SelfExportingServiceConfiguration.selfExportingServiceConfigurationClass == null ? (SelfExportingServiceConfiguration.selfExportingServiceConfigurationClass = classForName(
            "com.ixrotia.services.internal.SelfExportingServiceConfiguration")) : SelfExportingServiceConfiguration.selfExportingServiceConfigurationClass, "com.ixrotia.services.internal");
    private static final long serialVersionUID = 1L;
    /**
     * Key of the service instance to export; it names the carrier and the archive component, and
     * is used to look up both the instance configuration and the full service configuration.
     */
    private String serviceKey;

    public SelfExportingServiceConfiguration(String serviceKey)
    {
        this.serviceKey = serviceKey;
    }

    @Override
	public String getNameForCarrier()
    {
        // For example, key "search" yields "search.car"; a null key yields "null.car", since
        // StringBuilder appends the text "null".
        return (new StringBuilder()).append(serviceKey).append(".car").toString();
    }

    @Override
	public void export(int majorVersion, int minorVersion, String buildVersion, OutputStream out)
            throws IOException, ArchiveException
    {
        // The whole archive, required components included, is built before anything is written, so
        // an ArchiveException from building leaves out untouched.
        AbstractComponentArchive archive = getComponentArchive(majorVersion, minorVersion, buildVersion);
        archive.export(out);
    }

    /**
     * The version numbers and build string go straight into archive creation and identify the
     * exported archive itself; required components are always recorded as version 1.0 with no
     * build.
     */
    public AbstractComponentArchive getComponentArchive(int majorVersion, int minorVersion, String buildVersion)
            throws ArchiveException
    {
        ComponentDeploymentManager depMan = null;
        ServiceFrameworkManager serMan = null;
        // Both singletons are fetched in one try, so either failure stops the method before an
        // archive is created; each checked exception is logged with its cause and replaced by an
        // ArchiveException that carries only a message.
        try
        {
            depMan = ComponentDeploymentManager.getInstance();
            serMan = ServiceFrameworkManager.getInstance();
        } catch (DeploymentException de)
        {
            LOG.error("[SelfExportingServiceConfiguration].[export] Failure during retrieval of ComponentDeploymentManager.", de);
            throw new ArchiveException("Failure during retrieval of ComponentDeploymentManager");
        } catch (NamingException ne)
        {
            LOG.error("[SelfExportingServiceConfiguration].[export] Failure during retrieval of ServiceFrameworkManager.", ne);
            throw new ArchiveException("Failure during retrieval of ServiceFrameworkManager");
        }
        AbstractComponentArchive archive = depMan.createComponentArchive("Service Instances", serviceKey, majorVersion, minorVersion,
                buildVersion);
        try
        {
            // The configuration is attached before localization because its locale resource key is
            // what finds the bundle.
            ServiceConfigurationLite config = serMan.getServiceInstanceConfiguration(serviceKey);
            archive.getDescriptor().setSpecialistConfiguration(config);
            LocalizedBundleManager bundleManager = LocalizedBundleManager.getInstance();
            LocalizedBundle bundle = bundleManager.getBundle(config.getLocaleResourceKey(), Locale.getDefault());
            // A missing bundle is tolerated and the descriptor keeps the title and description
            // createComponentArchive gave it; because "" is the default for a missing key, absent
            // or empty strings also leave the existing values in place.
            if (bundle != null)
            {
                String val = bundle.getString("title", "");
                if (!StringUtils.isEmpty(val))
                    archive.getDescriptor().getDescriptorID().setTitle(val);
                val = bundle.getString("description", "");
                if (!StringUtils.isEmpty(val))
                    archive.getDescriptor().getDescriptorID().setDescription(val);
            }
            // Runs whether or not a bundle was found.
            archive.synchronizeLocalizationResources(config.getLocaleResourceKey());
        } catch (SettingsException se)
        {
            LOG.error("[SelfExportingServiceConfiguration].[export] Failure during synchronization of service configuration.", se);
            throw new ArchiveException("Failure during retrieval of synchronization of service configuration");
        }
        try
        {
            // Dependencies are resolved only after the descriptor is set up; each of the three
            // checked exceptions is mapped to an ArchiveException.
            addRequiredComponents(archive);
        } catch (DeploymentException de)
        {
            LOG.error("[SelfExportingServiceConfiguration].[export] Failure during retrieval of ComponentDeploymentManager.", de);
            throw new ArchiveException("Failure during retrieval of ComponentDeploymentManager.");
        } catch (SettingsException se)
        {
            LOG.error("[SelfExportingServiceConfiguration].[export] Failure during retrieval of ComponentDeploymentManager.", se);
            throw new ArchiveException("Failure during retrieval of ComponentDeploymentManager.");
        } catch (NamingException ne)
        {
            LOG.error("[SelfExportingServiceConfiguration].[export] Failure during retrieval of ComponentDeploymentManager.", ne);
            throw new ArchiveException("Failure during retrieval of ComponentDeploymentManager.");
        }
        return archive;
    }

    // Adds every service instance referenced by this service's configuration as a required component.
    private void addRequiredComponents(AbstractComponentArchive archive) throws SettingsException, DeploymentException,
            NamingException
    {
        // Uses the full ServiceConfiguration rather than the lite one from getComponentArchive,
        // because its implementation definition supplies the property definitions that tell which
        // properties reference other services.
        ServiceFrameworkManager servMgrInst = ServiceFrameworkManager.getInstance();
        ServiceConfiguration servConfig = servMgrInst.getServiceConfiguration(serviceKey);
        PropertySetDefinition propSetDef = servConfig.getServiceImplementationDefinition().getConfigurationDefinition();
        // Maps a service type ID to the set of referenced service IDs; the set drops repeated
        // references.
        Map dependencies = new HashMap();
        addServicePropertyDependencies(propSetDef, servConfig, dependencies);
        Iterator dependencySets = dependencies.entrySet().iterator();
        while (dependencySets.hasNext()) 
        {
            java.util.Map.Entry entry = (java.util.Map.Entry) dependencySets.next();
            String longTypeID = (String) entry.getKey();
            Set serviceIDs = (Set) entry.getValue();
            // For each type, every instance of every implementation of that type is scanned, and
            // only instances whose ID is in the collected set are added. For example, if
            // properties reference IDs "a" and "b" of type T and T's instances have IDs "a" and
            // "c", only "a" becomes a required component.
            Iterator impsFortype = ServiceFrameworkManager.getInstance().getServiceImplementationsForType(longTypeID).iterator();
            while (impsFortype.hasNext()) 
            {
                ServiceImplementationDefinition nextServdef = (ServiceImplementationDefinition) impsFortype.next();
                Iterator instsForImpl = ServiceFrameworkManager.getInstance().getServiceConfigurationsForImplementation(
                        nextServdef.getID()).iterator();
                while (instsForImpl.hasNext()) 
                {
                    ServiceConfigurationImpl servConfigImpl = (ServiceConfigurationImpl) instsForImpl.next();
                    String nextServID = servConfigImpl.getID();
                    if (serviceIDs.contains(nextServID))
                    {
                        String compType = "Service Instances";
                        String componentId = servConfigImpl.getServiceKey();
                        int major = 1;
                        int minor = 0;
                        String build = null;
                        // The required component is named by the instance's service key, not its
                        // ID.
                        DescriptorID descID = new DescriptorID(compType, componentId, major, minor, build);
                        archive.getDescriptor().addRequiredComponent(descID);
                    }
                }
            }
        }
    }

    /**
     * Walks the definitions alongside the matching property values. An indexed property set
     * definition recurses into each element set with its nested definition; a service property
     * definition records its type ID and the referenced service ID when a value is set. All other
     * property kinds are ignored.
     */
    private static void addServicePropertyDependencies(PropertySetDefinition propSetDef, PropertySet propSet, Map dependencies)
    {
        Iterator props = propSetDef.getAllProperties();
        // The loop normally ends only through the break once the iterator is exhausted, so an
        // empty definition adds nothing.
        do
        {
            if (!props.hasNext())
                break;
            PropertyDefinition propDef = (PropertyDefinition) props.next();
            if (propDef instanceof IndexedPropertySetDefinition)
            {
                IndexedPropertySetDefinition indexPropSetDef = (IndexedPropertySetDefinition) propDef;
                PropertySetDefinition psd = indexPropSetDef.getPropertySetDefinition();
                IndexedPropertySet indexPropSet = (IndexedPropertySet) propSet.get(indexPropSetDef.getKey());
                PropertySet propSets[] = indexPropSet.getPropertySet();
                // A null array of element sets is treated as empty.
                for (int i = 0; propSets != null && i < propSets.length; i++)
                    addServicePropertyDependencies(psd, propSets[i], dependencies);

            } else
            if (propDef instanceof ServicePropertyDefinition)
            {
                ServicePropertyDefinition servPropDef = (ServicePropertyDefinition) propDef;
                ServiceProperty servProp = (ServiceProperty) propSet.get(servPropDef.getKey());
                if (servProp != null)
                    addDependency(servPropDef.getTypeID(), servProp.getServiceID(), dependencies);
            }
        } while (true);
    }

    private static void addDependency(String typeID, String serviceID, Map dependencies)
    {
        // The type's set is created on first use, so the map holds only types that had at least
        // one referenced service.
        Set serviceIDs = (Set) dependencies.get(typeID);
        if (serviceIDs == null)
        {
            serviceIDs = new HashSet();
            dependencies.put(typeID, serviceIDs);
        }
        serviceIDs.add(serviceID);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so it can be called
     * from a static initializer without a try block.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cache for the Class object passed to LOG; null until the LOG initializer fills it.
     */
    static Class selfExportingServiceConfigurationClass;
}
