package com.ixrotia.services.internal;

import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.settings.SettingsManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Persists service framework settings through a bootstrap Settings entry, whose UID is kept in
 * system settings under SERVICES_SETTINGS_ID.
 */
public class ServiceFrameworkStorageManager {

    public static final String CONTEXT_URI = ServiceFrameworkStorageManager.class.getName();

    private static final String SERVICES_SETTINGS_ID = "services.config.baseUIDs";
    /**
     * Keys in the bootstrap settings that start with this prefix are service instance entries.
     */
    final static String SERVICES_SETTINGS_INST_PRE = "IN:";

    private ComponentDeploymentManager deploymentManager;




    /**
     * Creates the bootstrap settings on the first call and reuses them afterwards through the UID
     * stored in system settings.
     */
    public Settings getServiceIdSettings() throws SettingsException {

        SettingsManager localSettingsManager = SettingsManager.getInstance();

// get uid setting from system settings

        Settings systemSettings = localSettingsManager.getSystemSettings();      // local copy of system settings
        String uid = systemSettings.getSetting(SERVICES_SETTINGS_ID);

// check to see if the service id settings have been created

        Settings serviceIdSettings;

        if (uid == null) {

// if no service id settings are present, create the settings and save their uid to system settings

            serviceIdSettings = localSettingsManager.createSettings();           // create a new services Settings

            serviceIdSettings.setTitle("ServiceFrameworkSettings");
            serviceIdSettings.setDescription("Settings used to bootstrap the Service Framework Manager");
            // The new settings are saved before their UID is written into system settings, so that
            // stored UID refers to a persisted entry.
            serviceIdSettings.save();                                           // save the settings entry

// set to system configuration for the settings just created

            uid = serviceIdSettings.getUID();
            systemSettings.setSetting(SERVICES_SETTINGS_ID, uid);
            systemSettings.save();
        } else {

// if settings were present already, load them into the base Id settings

            serviceIdSettings = localSettingsManager.getSettings(uid);
        }
        return serviceIdSettings;
    }

    /**
     * Nothing reaches storage until the final save(); saveAll only fills the settings according to
     * the implementation's configuration definition.
     */
    public void saveServiceInstanceConfiguration(ServiceConfigurationImpl serviceConfiguration) throws SettingsException {
        Settings serviceSettings = SettingsManager.getInstance().getSettings(serviceConfiguration.getServiceKey());

        serviceConfiguration.saveAll(serviceSettings, serviceConfiguration.getServiceImplementationDefinition().
                getConfigurationDefinition());

        serviceSettings.save();
    }

    /**
     * Returns a configuration for every stored instance whose implID belongs to one of the given
     * implementations. If two definitions share an ID, the later one is used. An empty collection
     * gives an empty list.
     */
    public List getServiceConfigurationsForImplementations(Collection implementations) throws SettingsException {

        Map implMap = new HashMap();

        Iterator impls = implementations.iterator();

        while (impls.hasNext()) {
            ServiceImplementationDefinition def = (ServiceImplementationDefinition) impls.next();
            implMap.put(def.getID(), def);
        }

        Settings serviceIdSettings = getServiceIdSettings();
        SettingsManager localSettingsManager = SettingsManager.getInstance();

// For each service instance entry, load its configuration if its implementation was requested

        List configs = new LinkedList();

        Iterator settings = serviceIdSettings.entrySet().iterator();
        while (settings.hasNext()) {
            Map.Entry entry = (Map.Entry) settings.next();

// only entries with the instance prefix refer to service instances

            if (((String) entry.getKey()).startsWith(SERVICES_SETTINGS_INST_PRE)) {
                // Each instance entry's value is a String array whose first element is the
                // service's settings key.
                String serviceKey = ((String[]) entry.getValue())[0];

                Settings serviceSettings = localSettingsManager.getSettings(serviceKey);
                String implID = serviceSettings.getSetting("implID");
                if (implMap.keySet().contains(implID)) {

                    configs.add(getServiceConfiguration(serviceKey, (ServiceImplementationDefinition) implMap.get(implID)));
                }
            }


        }

        return configs;
    }

    /**
     * The configuration is loaded before the definition is attached to it.
     */
    private ServiceConfigurationImpl getServiceConfiguration(String serviceKey,
                                                             ServiceImplementationDefinition idef) throws SettingsException {
        Settings serviceSettings = SettingsManager.getInstance().getSettings(serviceKey);
        ServiceConfigurationImpl config = new ServiceConfigurationImpl(serviceSettings);
        config.loadConfiguration(serviceSettings, idef.getConfigurationDefinition());
        config.setServiceImplementationDefinition(idef);

        return config;
    }

    public void init() {
    }

    public ComponentDeploymentManager getDeploymentManager() {
        return deploymentManager;
    }

    public void setDeploymentManager(ComponentDeploymentManager deploymentManager) {
        this.deploymentManager = deploymentManager;
    }
}
