package com.ixrotia.deployment;

import com.ixrotia.uid.UniquelyIdentifiable;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Node;

/**
 * The ComponentManagementServiceProvider performs all of the internal processes of the deployment 
 * framework that need to be performed once deployment is completed.  These can include operations 
 * such as deployment, undeployment, as well as storing the remaining persistent information contained
 * in the AbstractComponentResources.
 *
 */
public interface ComponentManagementServiceProvider
{
    /**
     * Constants used to represent the rule and scope in which a component archive should be executed.
     */
    public static final int RULE_NEWEST = 1;
    /**
     * RULE_* values are what getDeploymentRuleForType returns. They are distinct ints from 1 to 3,
     * not flags, and none of them stands for "no rule".
     */
    public static final int RULE_HIGHEST_VERSION = 2;
    public static final int RULE_VERIFY = 3;

    /**
     * SCOPE_* values are what getDeploymentScope returns and what getComponentArchive takes as its
     * scope. They reuse 1 and 2 from RULE_*, so a bare int does not show which set it belongs to.
     */
    public static final int SCOPE_CLUSTER = 1;
    /**
     * Server scope matches the per-server requests (serverDeploymentRequest and
     * serverUndeploymentRequest). Cluster scope matches the once-per-cluster requests.
     */
    public static final int SCOPE_SERVER = 2;
    /**
     * An alias with the same value 2 as SCOPE_SERVER. A returned scope cannot tell the two apart,
     * and a switch cannot hold both as separate cases.
     */
    public static final int SCOPE_WEB_APPLICATION = SCOPE_SERVER;

    /**
     * Gets types of ComponentArchives supported by the ComponentManagementServiceProvider
     *
     * @return the types of components that this provider supports
     */
    public String[] getSupportedComponentTypes();

    /**
     * Constructs a Specialist-specific configuration object based on the content of
     * the node.
     * @param node a Node that contains a configuration for the deployment specialist
     * @return theConfiguration object contained within the node
     */
    public Serializable constructConfigurationFromNode(Node node) throws UnrecognizedNodeException;

    /**
     * Gets the deployment context for the given AbstractComponentArchive.
     * @param acc a component archive
     * @return the deployment context for the given component archive
     */
    public DeploymentContext getDeploymentContext(AbstractComponentArchive acc);

    /**
     * Synchronizes the content of the given ComponentArchive with the specific environment -- this can imply
     * that configuration options within AbstractComponentResources can change based on the environment in which 
     * the call is made.
     */
    public void synchronizeResourcesFromEnvironment(AbstractComponentArchive acc)
        throws ArchiveException, java.io.IOException;

    /**
     * Adds the deployment specialist's configuration to the node.
     * @param acc a component archive
     * @param onto the node on which to add the configuration
     */
    public void addConfigurationToNode(AbstractComponentArchive acc, Node onto)
        throws UnrecognizedNodeException;

    /**
     * Allows the ComponentManagementServiceProvider to process deployment information regarding the ComponentArchive
     */
    public void clusterDeploymentRequest(AbstractComponentArchive archive, int phase) 
        throws DeploymentException;

    /**
     * Allows the ComponentManagementServiceProvider to process deployment information regarding the ComponentArchive
     */
    public void serverDeploymentRequest(AbstractComponentArchive archive, int phase) 
        throws DeploymentException;

    /**
     * Requests that the resource be updated based on the given information contained in the AbstractComponentResouce.
     * 
     * This can entail operations such as removing an item (when ACR.exists == false), or actually updating the item within
     * the system environment.
     *
     * @param acr the AbstractComponentResource to be affected
     */
    public void resourceChangeNotification(AbstractComponentArchive acc, AbstractComponentResource acr, int type)
        throws DeploymentException;

    /**
     * Allows the ComponentManagementServiceProvider to process removal information regarding the ComponentArchive.  These
     * operations may include processes such as cluster synchronization, or any other operations that would only need to
     * be done once (as opposed to for each server)
     */
    public void clusterUndeploymentRequest(AbstractComponentArchive archive, int phase)
        throws DeploymentException;

    /**
     * Allows the ComponentManagementServiceProvider to process removal information regarding the ComponentArchive.  This equates
     * to a per-server operation, such as modifying the databases on a per-server basis.
     */
    public void serverUndeploymentRequest(AbstractComponentArchive source, int phase) 
        throws DeploymentException;

    /**
     * Notifies the ComponentManagementServiceProvider that a new archive has arrived in the ArchiveRegistry.
     * The orderedList represents what will ultimately be deployed on the server.
     * Primarily, metalevel operations will occur's as a result of this notification, so they may be deployed as necessary.
     *
     * @param source the ComponentArchive that has arrived
     * @param orderedList the list of what will ultimately be deployed
     */
    public void archiveArrivalNotification(AbstractComponentArchive source, java.util.List orderedList);

    /**
     * Requests the rule, if any, for the specified archive type.
     *
     * @param archiveType the archive type to be queried
     * @return the rule for the specified archive type.
     */
    public int getDeploymentRuleForType(String archiveType);

    /**
     * Returns a ComponentArchive of the specified name.
     *
     * @param uchb the handback identifying the request
     * @param scope which scope to search
     * @return the component archive
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable uchb, int scope, int phase, String name)
        throws DeploymentException;

    /**
     * Returns the deployment phases that this AbstractComponentArchive supports
     *
     * @param archive the component archive to query
     * @return the phases for this AbstractComponentArchive
     */
    public int getSupportedDeploymentPhases(AbstractComponentArchive archive);

    /**
     * Gets the defined deployment scope of the specified archive
     *
     * @param archive the component archive to query
     * @return the component archive's defined deployment scope (SCOPE_SERVER or SCOPE_CLUSTER)
     */
    public int getDeploymentScope(AbstractComponentArchive archive);

}
