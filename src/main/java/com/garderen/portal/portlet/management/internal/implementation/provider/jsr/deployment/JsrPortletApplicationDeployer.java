/*
 * Reacts to portlet application start events from the JSR portlet container by adding the
 * application's portlets and the application to the portal's records, or by refreshing records
 * that already exist. A single lazily created instance registers itself with the container, and
 * the container then calls onEvent. Inside one transaction, onEvent looks the application up by
 * context root and hands the PortletApplicationDecorator either to update, when a record is found,
 * or to deploy, when the lookup throws PortletResourceNotFoundException. Both paths go through
 * createJsrPortletTypes, which creates portlet types and returns their IDs for attaching to the
 * application.
 */
package com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEvent;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEventListener;
import com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationInfo;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainer;
import com.garderen.portal.portlet.jsrcontainer.external.PortletContainerFactory;
import com.garderen.portal.portlet.jsrcontainer.external.PortletDescriptor;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletApplicationSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletTypeManagerSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.provider.jsr.JsrPortletTypeSpiImpl;
import com.garderen.portal.portlet.management.internal.implementation.transaction.Transaction;
import com.garderen.portal.portlet.management.internal.implementation.transaction.TransactionManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class JsrPortletApplicationDeployer implements PortletApplicationEventListener
{
	    /**
	     * The Class object is looked up by its full name only while
	     * jsrPortletApplicationDeployerClass is null and is then cached there; the second argument
	     * is the provider package name.
	     */
	    private static final LogWrapper LOG = new LogWrapper(((JsrPortletApplicationDeployer.jsrPortletApplicationDeployerClass == null) ? (JsrPortletApplicationDeployer.jsrPortletApplicationDeployerClass = JsrPortletApplicationDeployer.classForName("com.garderen.portal.portlet.management.internal.implementation.provider.jsr.deployment.JsrPortletApplicationDeployer")) : JsrPortletApplicationDeployer.jsrPortletApplicationDeployerClass), "com.garderen.portal.portlet.management.internal.implementation.provider.jsr");
    /**
     * Holds the one deployer; it is null until getInstance first runs.
     */
    private static JsrPortletApplicationDeployer instance;
    private JsrPortletApplicationManagerSpiImpl jsrPortletApplicationManager;
    /**
     * Cache for the class lookup used to build LOG.
     */
    static Class jsrPortletApplicationDeployerClass;

    /**
     * Synchronized, so two threads calling this at the same time cannot both see null and build
     * two deployers that would each register with the container.
     */
    public static synchronized JsrPortletApplicationDeployer getInstance()
    {
        return (instance == null) ? (instance = new JsrPortletApplicationDeployer()) : instance;
    }

    /**
     * The manager field is assigned before this object is handed to the container, so it is
     * already set if onEvent is called once the deployer is registered.
     */
    private JsrPortletApplicationDeployer()
    {
        this.jsrPortletApplicationManager = JsrPortletApplicationManagerSpiImpl.getInstance();
        PortletContainer portletContainer = PortletContainerFactory.getInstance().getPortletContainer();
        // Registers this deployer with the container, which makes it the
        // PortletApplicationEventListener whose onEvent receives application events.
        portletContainer.init(this);
    }

    /**
     * Builds a new application record from the decorated WAR data; a null argument throws
     * NullPointerException before anything is created.
     */
    private JsrPortletApplicationSpiImpl deploy(PortletApplicationDecorator portletApplicationData)
            throws PortletPersistenceException
    {
        if (portletApplicationData == null) throw new NullPointerException("JsrPortletApplicationDeployer.deploy(portletApplicationData==NULL){}");
        Set porltetNames = portletApplicationData.getPortletNames();
        // The portlet types are created first because the application is created with their IDs.
        Set jsrPortletTypeIDs = createJsrPortletTypes(porltetNames, portletApplicationData);
        String contextRoot = portletApplicationData.getContextRoot();
        String portletApplicationTitle = portletApplicationData.getTitle();
        String portletApplicationDescription = portletApplicationData.getDescription();
        Set portletApplicationSecurityRoles = portletApplicationData.getSecurityRoles();
        JsrPortletApplicationSpiImpl jsrPortletApplication = this.jsrPortletApplicationManager.createPortletApplication(
                                                                                                                        contextRoot,
                                                                                                                        portletApplicationTitle,
                                                                                                                        portletApplicationDescription,
                                                                                                                        jsrPortletTypeIDs,
                                                                                                                        portletApplicationSecurityRoles);


        return jsrPortletApplication;
    }

    /**
     * Creates one portlet type per name and collects the IDs in a HashSet, so equal IDs are kept
     * once; an empty name set creates nothing and returns an empty set.
     */
    private Set createJsrPortletTypes(Set porltetNames, PortletApplicationDecorator portletApplicationData)
            throws PortletPersistenceException
    {
        if (porltetNames == null) throw new NullPointerException("JsrPortletApplicationDeployer.createJsrPortletTypes(portletNames=NULL,portletApplicationData){}");
        if (portletApplicationData == null) throw new NullPointerException("JsrPortletApplicationDeployer.createJsrPortletTypes(portletNames,portletApplicationData=NULL){}");
        JsrPortletTypeManagerSpiImpl jsrPortletTypeManager = JsrPortletTypeManagerSpiImpl.getInstance();
        //      for each porltet name, create a jsr portlet type
        Set jsrPortletTypeIDs = new HashSet();
        // The context root is what is passed as the portlet application name of each new type.
        String portletApplicationName = portletApplicationData.getContextRoot();
        Iterator iterator = porltetNames.iterator();
        while (iterator.hasNext())
        {
            String portletName = (String) iterator.next();
            PortletDescriptor portletDescriptor = portletApplicationData.getPortletDescriptor(portletName);
            // On this path the title comes from the decorator's getTitle(portletDescriptor);
            // update reads getDisplayName from the descriptor instead.
            String portletTitle = portletApplicationData.getTitle(portletDescriptor);
            String portletDescription = portletDescriptor.getDescription();
            String[] keywords = portletApplicationData.getKeywords(portletName);
            Set roleNames = portletApplicationData.getSecurityRoleNames(portletName);
            Set localeNames = portletApplicationData.getLocaleNames(portletName);
            boolean isSecure = portletApplicationData.isSecure(portletName);
            JsrPortletTypeSpiImpl jsrPortletTypeSpiImpl = jsrPortletTypeManager.createJsrPortletType(
                                                                                                        portletApplicationName,
                                                                                                        portletName,
                                                                                                        portletTitle,
                                                                                                        portletDescription,
                                                                                                        keywords,
                                                                                                        isSecure,
                                                                                                        roleNames,
                                                                                                        localeNames);
            // Only the ID is kept; the caller uses these IDs to attach the types to an
            // application.
            jsrPortletTypeIDs.add(jsrPortletTypeSpiImpl.getID());
        }
        return jsrPortletTypeIDs;
    }

    /**
     * Brings an existing application record in line with a redeployed WAR: copies the application
     * fields, refreshes or orphans each stored portlet type, creates types for portlet names not
     * stored yet, attaches them, then saves the application.
     */
    private void update(JsrPortletApplicationSpiImpl jsrPortletApplication, PortletApplicationDecorator portletApplicationData)
            throws PortletPersistenceException
    {
        if (jsrPortletApplication == null) throw new NullPointerException("JsrPortletApplicationDeployer.update(jsrPortletApplication==NULL,portletApplicationData){}");
        if (portletApplicationData == null) throw new NullPointerException("JsrPortletApplicationDeployer.update(jsrPortletApplication,portletApplicationData==NULL){}");
        //      update portlet application
        jsrPortletApplication.setTitle(portletApplicationData.getTitle());
        jsrPortletApplication.setDescription(portletApplicationData.getDescription());
        jsrPortletApplication.setSecurityRoles(portletApplicationData.getSecurityRoles());
        //      for each existing portlet type, set the data
        Set exisitngPortletTypeNames = new HashSet();
        // Walks every portlet type currently attached to the application.
        Iterator typeIterator = jsrPortletApplication.getPortletTypes(Integer.MAX_VALUE);
        while (typeIterator.hasNext())
        {
            JsrPortletTypeSpiImpl jsrPortletType = (JsrPortletTypeSpiImpl) typeIterator.next();
            String portletName = jsrPortletType.getName();
            // A type without a name is neither recorded nor saved, so it is left as it is.
            if (portletName != null)
            {
                // Every named stored type goes into this set, orphaned or not, and the set is what
                // getPortletNames uses further down to work out which names to add.
                exisitngPortletTypeNames.add(portletName);
                if (portletApplicationData.portletExists(portletName))
                {
                    PortletDescriptor portletDescriptor = portletApplicationData.getPortletDescriptor(portletName);
                    String portletTitle = portletDescriptor.getDisplayName();
                    String portletDescription = portletDescriptor.getDescription();
                    String[] keywords = portletApplicationData.getKeywords(portletName);
                    Set roleNames = portletApplicationData.getSecurityRoleNames(portletName);
                    Set localeNames = portletApplicationData.getLocaleNames(portletName);
                    boolean isSecure = portletApplicationData.isSecure(portletName);
                    jsrPortletType.setTitle(portletTitle);
                    jsrPortletType.setDescription(portletDescription);
                    jsrPortletType.setKeywords(keywords);
                    jsrPortletType.setRoleNames(roleNames);
                    jsrPortletType.setLocaleNames(localeNames);
                    jsrPortletType.setSecure(isSecure);
                    // Clears an orphaned flag that an earlier redeploy may have set, for example
                    // when a portlet dropped from one WAR version returns in the next.
                    jsrPortletType.setOrphaned(false);
                }
                else
                {
                    // A stored type whose portlet is no longer in the WAR is kept and marked
                    // orphaned, not deleted.
                    jsrPortletType.setOrphaned(true);
                }
                // Each named type is saved on its own, before the application's save at the end of
                // this method.
                jsrPortletType.save();
            }
        }
        //      obtain portlet names to add
        Set newPortletTypeNames = portletApplicationData.getPortletNames(exisitngPortletTypeNames);
        // Reuses the deploy path's type creation for the names that are not stored yet; if there
        // are none, the returned set is empty and nothing is attached.
        Set jsrPortletTypeIDs = createJsrPortletTypes(newPortletTypeNames, portletApplicationData);
        //      attach new porltet types to portlet application
        Iterator applicationIterator = jsrPortletTypeIDs.iterator();
        while (applicationIterator.hasNext())
        {
            String jsrPortletTypeID = (String) applicationIterator.next();
            // New types are attached by ID; the application keeps them only once its save below
            // succeeds.
            jsrPortletApplication.addJsrPortletType(jsrPortletTypeID);
        }
        //	after all of the jsrPortletApplication has set the portlet type FKs; save the updates
        try
        {
            // A failed save is logged and rethrown, so onEvent does not log the redeploy as successful.
            jsrPortletApplication.save();
        }
        catch(PortletPersistenceException ppex)
        {
            LOG.error(ppex);
            throw ppex;
        }
    }

    /**
     * @see com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEventListener#onEvent(com.garderen.portal.portlet.jsrcontainer.external.PortletApplicationEvent)
     */
    public void onEvent(PortletApplicationEvent event)
    {
        // Only events of type "application_started" are handled; a null event and every other type
        // are ignored.
        if (event != null && event.getEventType().equals("application_started"))
        {
            PortletApplicationInfo portletApplicationInfo = event.getApplication();
            if (portletApplicationInfo != null)
            {
                // The decorator supplies the context root, titles, roles and per-portlet data that
                // both update and deploy read.
                PortletApplicationDecorator portletApplicationData = new PortletApplicationDecorator(portletApplicationInfo);
                String contextRoot = portletApplicationData.getContextRoot();
                TransactionManager tManager = TransactionManager.getInstance();
                Transaction t = tManager.getTransaction();
                // The transaction is started before the lookup so that the lookup and the whole
                // update or deploy run inside it.
                t.begin();
                try
                {
                    // The application is looked up by its context root; the manager reports an
                    // unknown name by throwing PortletResourceNotFoundException, which sends
                    // control to the deploy branch below.
                    JsrPortletApplicationSpiImpl jsrPortletApplication = (JsrPortletApplicationSpiImpl) this.jsrPortletApplicationManager.getPortletApplicationByName(contextRoot);
                    // If the lookup returns null instead of throwing, neither update nor deploy
                    // runs.
                    if (jsrPortletApplication != null)
                    {
                        LOG.info("Re-Deploying Portlet Application WAR in Portal. {contextRoot=}" + contextRoot);
                        update(jsrPortletApplication, portletApplicationData);
                        LOG.info("Successfully re-deployed Portlet Application WAR in Portal. {contextRoot=}" + contextRoot);
                    }
                }
                catch (PortletResourceNotFoundException prnfex)
                {
                    // Deploy runs inside the same transaction, since the finally block below ends
                    // it only after this handler finishes.
                    try
                    {
                        LOG.info("Deploying Portlet Application WAR in Portal. {contextRoot=}" + contextRoot);
                        deploy(portletApplicationData);
                        LOG.info("Successfully deployed Portlet Application WAR in Portal. {contextRoot=}" + contextRoot);
                    }
                    catch(PortletPersistenceException ppex)
                    {
                        // A failed first deploy is logged and not rethrown, so the container's
                        // call returns normally.
                        LOG.error(ppex);
                    }
                }
                catch(PortletPersistenceException ppex)
                {
                    // Persistence failures from the lookup or from update end up here; they are
                    // logged, and the transaction is still ended in finally.
                    LOG.error(ppex);
                }
                finally
                {
                    // Runs on every path, including unchecked exceptions, which propagate after
                    // the transaction is ended.
                    t.end();
                }
            }
        }
    }


    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the lookup
     * can run in the LOG field's static initializer, which cannot throw checked exceptions.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
