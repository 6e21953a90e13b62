/*
 * Implements the deployment-framework provider for three kinds of service archive: "Service
 * Types", "Service Implementations" and "Service Instances". Every callback reads the component
 * type string from the archive's descriptor and branches on it, passing definitions between
 * archives, DOM nodes and ServiceFrameworkManager. Types and implementations are deployed on
 * stage-1 server and cluster requests, and are flagged for auto-deploy when they arrive. Instance
 * archives are deployed on cluster requests at any stage after being marked for auto-creation, and
 * they get a deployment context with no file paths. The only per-object state is three
 * synchronized sets that hold component IDs while localization resources are being synchronized.
 */
package com.ixrotia.services.internal;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ActivityCue;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.util.FormattableArchiveBundle;
import com.ixrotia.i18n.format.FormattableString;
import com.ixrotia.settings.SettingsException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Node;

public class ServiceDeploymentManager implements ComponentManagementServiceProvider {

    private static final LogWrapper LOG = new LogWrapper(ServiceDeploymentManager.class, "com.ixrotia.services.internal");

    /**
     * The same array object is returned by getSupportedComponentTypes, so a caller that writes
     * into it changes what later callers see. SUPPORTED_TYPES_SET was built once from the original
     * contents and would not follow such a change.
     */
    private static final String[] SUPPORTED_TYPES = {"Service Types", "Service Implementations",
            "Service Instances"};
    /**
     * Backs supportsType with a hash lookup. The wrapper is unmodifiable, so the set cannot change
     * after class initialization.
     */
    private static final Set SUPPORTED_TYPES_SET = Collections.unmodifiableSet(new HashSet(Arrays.asList(SUPPORTED_TYPES)));

    /**
     * Each set holds a component ID only from the start of synchronizeResourcesFromEnvironment
     * until its finally block. A set keeps one copy of each ID, so if two synchronizations of the
     * same ID overlap, the first to finish removes the ID while the second is still running. The
     * synchronizedSet wrapper serializes each individual add and remove.
     */
    private Set typeArchiveIDsInFlux = Collections.synchronizedSet(new HashSet());
    private Set implArchiveIDsInFlux = Collections.synchronizedSet(new HashSet());
    private Set instArchiveIDsInFlux = Collections.synchronizedSet(new HashSet());


    /**
     * The constant-first equals means a null component type yields a non-instance context rather
     * than a NullPointerException. Example: "Service Types" gives instance=false, so the JAR and
     * class root paths come from the base context.
     */
    public DeploymentContext getDeploymentContext(AbstractComponentArchive archive) {
        String componentType = archive.getDescriptor().getDescriptorID().getComponentType();
        boolean instance = "Service Instances".equals(componentType);
        return new ServicesDeploymentContext(instance);
    }

    /**
     * The specialist configuration is cast to the class that matches the type, so a descriptor
     * whose configuration has a different class fails with ClassCastException. A type outside the
     * three names raises UnsupportedOperationException, not the declared
     * UnrecognizedNodeException, and a null type raises NullPointerException at the first equals.
     */
    public void addConfigurationToNode(AbstractComponentArchive archive, Node node) throws UnrecognizedNodeException {

        ComponentDescriptor desc = archive.getDescriptor();

        if (desc.getDescriptorID().getComponentType().equals("Service Types")) {
            ServiceTypeDefinition def = (ServiceTypeDefinition) desc.getSpecialistConfiguration();
            def.addAsElement(node);
        } else if (desc.getDescriptorID().getComponentType().equals("Service Implementations")) {
            ServiceImplementationDefinition def = (ServiceImplementationDefinition)
                                                  desc.getSpecialistConfiguration();
            def.addAsElement(node);
        } else if (desc.getDescriptorID().getComponentType().equals("Service Instances")) {
            ServiceConfigurationLite def = (ServiceConfigurationLite) desc.getSpecialistConfiguration();
            def.addAsElement(node);
        } else {
            throw new UnsupportedOperationException("Type " +
                                                    desc.getDescriptorID().getComponentType() +
                                                    " is not supported by this ComponentManagementServiceProvider.");

        }

    }


    /**
     * The action argument is never consulted. Only the archive's own action and type decide
     * whether the resource is deployed.
     */
    public void resourceChangeNotification(AbstractComponentArchive archive, AbstractComponentResource resource, int action) {

        ComponentDescriptor cd = archive.getDescriptor();
        String componentType = cd.getDescriptorID().getComponentType();

// Auto-create the instance when an archive with a service instance is marked for deployment

        if (componentType.equals("Service Instances") && archive.getAction() == AbstractComponentArchive.ACTION_DEPLOY) {
            try {
                // A DeploymentException is logged and swallowed, so a failed auto-create does not
                // stop the caller from notifying about further resources.
                resource.deploy();
            } catch (DeploymentException de) {
                LOG.error("Error while attempting to auto-create instance from service archive.", de);
            }
        }


    }

    /**
     * For each supported type, the definition is resolved only to obtain its locale resource key,
     * which drives the archive's localization sync. Types and implementations are looked up
     * through ServiceFrameworkManager, while instances cast the descriptor's specialist
     * configuration directly. Any other type does nothing. ArchiveException and IOException
     * propagate to the caller, but only after the finally block has removed the ID.
     */
    public void synchronizeResourcesFromEnvironment(AbstractComponentArchive archive) throws ArchiveException,
                                                                                             IOException {

        ComponentDescriptor descriptor = archive.getDescriptor();
        String componentType = descriptor.getDescriptorID().getComponentType();

        if ("Service Types".equals(componentType)) {
            try {
                // The ID is added inside the try, so the finally removal runs even when the
                // definition lookup or the sync throws.
                typeArchiveIDsInFlux.add(descriptor.getDescriptorID().getComponentID());
                ServiceTypeDefinition def = ServiceFrameworkManager.getServiceTypeDefinition(archive);
                archive.synchronizeLocalizationResources(def.getLocaleResourceKey());
            } finally {
                typeArchiveIDsInFlux.remove(descriptor.getDescriptorID().getComponentID());
            }

        } else if ("Service Implementations".equals(componentType)) {
            try {
                implArchiveIDsInFlux.add(descriptor.getDescriptorID().getComponentID());
                ServiceImplementationDefinition def = ServiceFrameworkManager.getServiceImplementationDefinition(archive);
                archive.synchronizeLocalizationResources(def.getLocaleResourceKey());
            } finally {
                implArchiveIDsInFlux.remove(descriptor.getDescriptorID().getComponentID());
            }

        } else if ("Service Instances".equals(componentType)) {
            try {
                instArchiveIDsInFlux.add(descriptor.getDescriptorID().getComponentID());
                ServiceConfigurationLite def = (ServiceConfigurationLite) archive.getDescriptor().getSpecialistConfiguration();
                archive.synchronizeLocalizationResources(def.getLocaleResourceKey());
            } finally {
                instArchiveIDsInFlux.remove(descriptor.getDescriptorID().getComponentID());
            }
        }
    }

    /**
     * Searches at most one level: first the node itself, then its direct element children in
     * document order, with the first matching child winning. Grandchildren are not examined.
     * Example: a wrapper element whose children are whitespace text, a comment and then
     * <service-instance> returns a ServiceConfigurationLite built from that child.
     */
    public Serializable constructConfigurationFromNode(Node node) throws UnrecognizedNodeException {
// If the nodename is the same as the definitions root element type in some case as in following
// short circuit the parse

        String name = node.getNodeName();
        if (name.equals("service-type-definition")) {
            return new ServiceTypeDefinition(node);
        } else if (name.equals("service-implementation-definition")) {
            return new ServiceImplementationDefinition(node);
        } else if (name.equals("service-instance")) {
            return new ServiceConfigurationLite(node);

        } else {

            // The parameter is reused as the loop cursor. Text, comment and other non-element
            // children are skipped without updating name.
            for (node = node.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    name = node.getNodeName();
                    if (name.equals("service-type-definition")) {
                        return new ServiceTypeDefinition(node);
                    } else if (name.equals("service-implementation-definition")) {
                        return new ServiceImplementationDefinition(node);
                    } else if (name.equals("service-instance")) {
                        return new ServiceConfigurationLite(node);
                    }
                }
            }
        }
        // After a fruitless child scan, name holds the last element child examined, or the
        // original node's name if it had no element children. The message therefore may not name
        // the node that was passed in.
        throw new UnrecognizedNodeException("Node of name \"" + name + "\" is not supported by this ComponentManagementServiceProvider");
    }

    public String[] getSupportedComponentTypes() {
        return SUPPORTED_TYPES;
    }

    /**
     * Static, so it can be used without an instance. HashSet accepts a null lookup and returns
     * false, so null is reported as unsupported rather than failing.
     */
    public static boolean supportsType(String type) {
        return SUPPORTED_TYPES_SET.contains(type);
    }

    /**
     * Instance archives are handled at every stage, without checking stage or scope. The archive
     * is marked for an auto-creation attempt before it is deployed, so a SettingsException from
     * marking skips the deploy and is rethrown as a DeploymentException. Every other type is
     * handled only at stage 1.
     */
    public void clusterDeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException {
        ComponentDescriptor cd = archive.getDescriptor();
        String componentType = cd.getDescriptorID().getComponentType();

        if (componentType.equals("Service Instances")) {

            ServiceConfigurationLite config = (ServiceConfigurationLite) cd.getSpecialistConfiguration();

            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Instances",cd.getDescriptorID().getComponentID(),
                    new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                    new FormattableString("ClusterDeploymentRequest for service instance being processed", Locale.US));

            try {
                ServiceFrameworkManager.markForAutoCreationAttempt(config);

                archive.deploy();

            } catch (SettingsException se) {
                String errorMessage = "Error while attempting to prepare a service instance for auto-creation.";
                LOG.error(errorMessage, se);
                throw new DeploymentException(errorMessage, se);
            }

        } else if (stage == 1 ) {

            // This is the archive's own scope value. Non-instance archives reporting anything
            // other than 1 are not deployed on cluster requests.
            if (archive.getDeploymentScope() ==  1) {

                if (componentType.equals("Service Types")) {

                    ServiceTypeDefinition config = ServiceFrameworkManager.getServiceTypeDefinition(archive);
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Types",config.getID(),
                            new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                            new FormattableString("Deploying service type due to clusterDeploymentRequest.", Locale.US));

                } else if (componentType.equals("Service Implementations")) {

                    ServiceImplementationDefinition config =
                            ServiceFrameworkManager.getServiceImplementationDefinition(archive);
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Implementations",config.getID(),
                            new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                            new FormattableString("Deploying service implementation due to clusterDeploymentRequest.", Locale.US));
                }

                archive.deploy();
            }
        }

    }

    /**
     * Only stage 1 is acted on, and only types and implementations are deployed. Instances and
     * other types are ignored. Unlike the cluster path, no scope check is made.
     */
    public void serverDeploymentRequest(AbstractComponentArchive archive, int stage) throws DeploymentException {

        if (stage == 1) {

            ComponentDescriptor cd = archive.getDescriptor();
            String componentType = cd.getDescriptorID().getComponentType();

            if (componentType.equals("Service Types")) {

                ServiceTypeDefinition config = ServiceFrameworkManager.getServiceTypeDefinition(archive);
                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Types",config.getID(),
                            new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                            new FormattableString("ServerDeploymentRequest for service type being processed", Locale.US));

                archive.deploy();
            } else if (componentType.equals("Service Implementations")) {

                ServiceImplementationDefinition config =
                        ServiceFrameworkManager.getServiceImplementationDefinition(archive);

                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Implementations",config.getID(),
                                                        new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                                new FormattableString("ServerDeploymentRequest for service implementation being processed", Locale.US));

                archive.deploy();
            }
        }

    }

    /**
     * Instance archives get archive.deploy() at any stage. For types and implementations at stage
     * 1 with scope 1, the only effect is a log entry, and no archive method is called.
     */
    public void clusterUndeploymentRequest(AbstractComponentArchive archive, int stage)
        throws DeploymentException {

        ComponentDescriptor cd = archive.getDescriptor();
        String componentType = cd.getDescriptorID().getComponentType();

        if (componentType.equals("Service Instances")) {

            archive.deploy();

        } else if (stage == 1 ) {

            if (archive.getDeploymentScope() ==  1) {

                if (componentType.equals("Service Types")) {

                   ServiceTypeDefinition config = ServiceFrameworkManager.getServiceTypeDefinition(archive);
                   DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Types",config.getID(),
                           new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                           new FormattableString("ServerUndeploymentRequest for service type being processed", Locale.US));
                    

                } else if (componentType.equals("Service Implementations")) {

                   ServiceImplementationDefinition config =
                            ServiceFrameworkManager.getServiceImplementationDefinition(archive);
                   DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Implementations",config.getID(),
                           new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                           new FormattableString("ServerUndeploymentRequest for service implementation being processed", Locale.US));
                }

            }
        }

    }

    /**
     * Follows the same shape as serverDeploymentRequest: stage 1 only, types and implementations
     * only, a log entry and then archive.deploy(). All other stages and types are ignored.
     */
    public void serverUndeploymentRequest(AbstractComponentArchive archive, int stage)
            throws DeploymentException {

        if (stage == 1) {

            ComponentDescriptor cd = archive.getDescriptor();
            String componentType = cd.getDescriptorID().getComponentType();

            if (componentType.equals("Service Types")) {

                ServiceTypeDefinition config = ServiceFrameworkManager.getServiceTypeDefinition(archive);
                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Types",config.getID(),
                        new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                        new FormattableString("ServerUndeploymentRequest for service type being processed", Locale.US));

                archive.deploy();
            } else if (componentType.equals("Service Implementations")) {

                ServiceImplementationDefinition config =
                        ServiceFrameworkManager.getServiceImplementationDefinition(archive);
                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Implementations",config.getID(),
                       new FormattableArchiveBundle(archive.getArchiveID(),config.getLocaleResourceKey(),"title"),
                       new FormattableString("ServerUndeploymentRequest for service implementation being processed", Locale.US));
                archive.deploy();
            }
        }

    }

    /**
     * Arriving types and implementations that should auto-deploy get ACTION_DEPLOY and activity cue TYPE_STARTUP,
     * and are saved. Instance archives are ignored. Errors are logged and not rethrown, so arrival
     * of one archive never fails the notification.
     */
    public void archiveArrivalNotification(AbstractComponentArchive archive, List peers) {

        ComponentDescriptor cd = archive.getDescriptor();
        String componentType = cd.getDescriptorID().getComponentType();

// Mark arriving service types and implementations for deployment when they should be auto-deployed

        if (componentType.equals("Service Implementations")) {

            // The lookup sits outside the try, and the method declares no checked exceptions, so
            // anything it throws is unchecked and escapes the two handlers below.
            ServiceImplementationDefinition def = ServiceFrameworkManager.getServiceImplementationDefinition(archive);

            try {
                if (ServiceFrameworkManager.shouldBeAutoDeployed(def)) {
                    archive.setAction(AbstractComponentArchive.ACTION_DEPLOY);
                    archive.setActivityCue(new ActivityCue(ActivityCue.TYPE_STARTUP));
                    // save runs before the version is recorded, so an ArchiveException from save
                    // skips both the version update and the log entry. Action and cue set earlier
                    // remain set on the in-memory archive.
                    archive.save();

                    // Implementations record their deployed version from the archive itself,
                    // whereas the type branch below passes the definition.
                    ServiceFrameworkManager.setDeployedImplementationVersion(archive);
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Implementations",def.getID(),
                            new FormattableArchiveBundle(archive.getArchiveID(),def.getLocaleResourceKey(),"title"),
                            new FormattableString("AutoDeploy for service implementation set during archiveArrivalNotification", Locale.US));

                }
            } catch (ArchiveException ae) {
                LOG.error("Error while attempting to prepare a service implementation for auto-load.", ae);

            } catch (SettingsException se) {
                LOG.error("Error while attempting to prepare a service implementation for auto-load.", se);
            }
        } else if (componentType.equals("Service Types")) {

            // As in the implementation branch, this lookup is outside the try, and only
            // ArchiveException and SettingsException from the block below are logged and
            // swallowed.
            ServiceTypeDefinition def = ServiceFrameworkManager.getServiceTypeDefinition(archive);
            try {
                if (ServiceFrameworkManager.shouldBeAutoDeployed(def)) {
                    archive.setAction(AbstractComponentArchive.ACTION_DEPLOY);
                    archive.setActivityCue(new ActivityCue(ActivityCue.TYPE_STARTUP));
                    archive.save();

                    ServiceFrameworkManager.setDeployedTypeVersion(def);
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, "Service Types", def.getID(),
                            new FormattableArchiveBundle(archive.getArchiveID(),def.getLocaleResourceKey(),"title"),
                            new FormattableString("AutoDeploy for service implementation set during archiveArrivalNotification", Locale.US));

                }
            } catch (ArchiveException ae) {
                LOG.error("Error while attempting to prepare a service type for auto-load.", ae);

            } catch (SettingsException se) {
                LOG.error("Error while attempting to prepare a service type for auto-load.", se);
            }
        }
    }

    /**
     * The supportsType check runs first, so null or any name outside the three raises
     * IllegalArgumentException. Example: "Service Implementations" passes the check, is not the
     * instance type, and returns 3.
     */
    public int getDeploymentRuleForType(String type) {

        if (!supportsType(type)) {
            throw new IllegalArgumentException("Type [ " + type +
                                               " ] is not supported by the services deployment service provider");
        }
        if ("Service Instances".equals(type)) {
            return 1;
        } else {
            return 3;
        }
    }


    /**
     * Unconditionally throws, so no component of these types can be exported as an archive,
     * whatever the versions or build.
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable component, int majorVersion, int minorVersion,
                                                        String build) throws DeploymentException {
        throw new ComponentTypeNotSupportedException("ServiceDeploymentManager cannot export uid object");
    }

    /**
     * The constant-first equals means a null or unknown type returns 1, the same as types and
     * implementations, and only instance archives get 3.
     */
    public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
        if ("Service Instances".equals(archive.getDescriptor().getDescriptorID().getComponentType())) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * Scope is 1 unless a type or implementation archive carries resources of resource type TYPE_CLASS or
     * TYPE_JAR; the first non-empty one gives 2.
     */
    public int getDeploymentScope(AbstractComponentArchive archive) {
        // The scope is widened only for types and implementations. Example: an implementation
        // archive with no TYPE_CLASS resources but one TYPE_JAR resource finds the first list
        // empty, the second non-empty, and returns 2. An instance archive returns 1 without any
        // resources being checked.
        if (!"Service Types".equals(archive.getDescriptor().getDescriptorID().getComponentType()) &&
                !"Service Implementations".equals(archive.getDescriptor().getDescriptorID().getComponentType()) ) {
            return 1;
        } else {
            // widen the scope when the archive carries resources of these dependent types
            int[] types = {AbstractComponentResource.TYPE_CLASS, AbstractComponentResource.TYPE_JAR};
            for (int i = 0; i < types.length; i++) {
                if (!archive.getComponentResources(types[i]).isEmpty()) {
                    return 2;
                }
            }
            return 1;
        }
    }



    /**
     * Returns null for the JSP, miscellaneous and web root paths in every case. The JAR and class
     * root paths are null for instance archives and come from AbstractDeploymentContext otherwise.
     */
    private static class ServicesDeploymentContext extends AbstractDeploymentContext {

        /**
         * Fixed at construction by getDeploymentContext, and true only for "Service Instances"
         * archives.
         */
        private boolean instance;

        ServicesDeploymentContext(boolean instance) {

            this.instance = instance;
        }

        public String getJSPRootDeploymentPath() {
            return null;
        }

        public String getMiscDeploymentPath(String name) {
            return null;
        }

        public String getWebRootDeploymentPath() {
            return null;
        }

        /**
         * Type and implementation archives fall through to the inherited JAR root, so they keep
         * whatever path the base context supplies.
         */
        public String getJARRootDeploymentPath() {
            if (instance) {
                return null;
            }
            return super.getJARRootDeploymentPath();
        }

        /**
         * Same rule as the JAR root: null for instances, the inherited class root path otherwise.
         */
        public String getClassRootDeploymentPath() {
            if (instance) {
                return null;
            }
            return super.getClassRootDeploymentPath();
        }
    }



}
