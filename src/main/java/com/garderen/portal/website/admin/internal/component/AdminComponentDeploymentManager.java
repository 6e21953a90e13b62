/*
 * Deploys and removes archives of the "Admin Component" type within a component deployment
 * framework. On a cluster deployment request, the descriptor's XML is parsed into an
 * AdminComponentConfiguration and given the archive's validation bytes, specialist configuration
 * and version. Every class it names is then checked against its required base type through the
 * archive class loader. After that the component is either installed, registered in
 * ComponentRegistry and given console menus, or upgraded in place, depending on whether the
 * registry already holds its UID. Server undeployment removes menus, runs an optional uninstaller
 * and drops the registry entry, and base-type Class objects are cached in static fields that
 * lookupClass fills lazily.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.conversion.PluginPermissisonApplicationConversion;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ArchiveException;
import com.ixrotia.deployment.ComponentDescriptor;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DeploymentLogger;
import com.ixrotia.deployment.GenericComponentManagementServiceProvider;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.deployment.Version;
import com.ixrotia.deployment.util.ArchiveClassLoader;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.i18n.format.FormattableString;
import com.garderen.portal.website.admin.external.component.ComponentException;
import com.garderen.portal.website.admin.external.component.ComponentInstaller;
import com.garderen.portal.website.admin.external.component.ComponentUninstaller;
import com.garderen.portal.website.admin.external.component.ComponentUpgrader;
import com.garderen.portal.website.admin.internal.consolemenu.ConsoleMenuManager;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Each public method overrides a hook of GenericComponentManagementServiceProvider; the private
 * helpers serve the deployment and undeployment hooks.
 */
public class AdminComponentDeploymentManager extends GenericComponentManagementServiceProvider
{
    /**
     * The only component type this provider claims; the same array instance is returned to every
     * caller, so writing into it changes it for all of them.
     */
    private static final String[] SUPPORTED_TYPES = {"Admin Component"};
    private static final String VALIDATION_XML_FILENAME = "validation.xml";

    @Override
    public String[] getSupportedComponentTypes()
    {
        // Returns the shared array itself, not a copy.
        return SUPPORTED_TYPES;
    }

    @Override
    public int getDeploymentRuleForType(String pType)
    {
        // The constant is interpreted by the base provider; pType is ignored, so every supported
        // type gets the same rule.
        return 2;
    }

    @Override
    public Serializable constructConfigurationFromNode(Node pNode) throws UnrecognizedNodeException
    {
        // Keeps only the child named "component" and serializes it with an XML declaration
        // prepended, producing a standalone XML document string; getComponentXMLElementFromArchive
        // and getComponentXMLElementFromSpecialistConfig cast configurations back to String and
        // reparse them.
        Node oComponentNode = DOMUtils.getChild(pNode, "component");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DOMUtils.saveToString(oComponentNode);
    }

    @Override
    public DeploymentContext getDeploymentContext(AbstractComponentArchive pArchive)
    {
        // A fresh context is built on each call; serverUndeploymentRequest also uses this method
        // when it calls pArchive.deploy.
        return new AdminComponentDeploymentContext(pArchive);
    }

    /**
     * An arriving archive triggers no work here; deployment happens in clusterDeploymentRequest
     * and removal in serverUndeploymentRequest.
     */
    @Override
    public void archiveArrivalNotification(AbstractComponentArchive pArchive, List pPeers)
    {
    }

    /**
     * Builds the full configuration from the archive, checks every named class, then installs or
     * upgrades; pNotifyPeers is not read. Nothing is deployed if parsing, class loading or
     * verification fails, because each of those steps throws before
     * deployClusterwideAdminComponent runs.
     */
    @Override
    public void clusterDeploymentRequest(AbstractComponentArchive pArchive, int pNotifyPeers) throws DeploymentException
    {
        // The component ID is used only in the log message.
        String oComponentID = pArchive.getDescriptor().getDescriptorID().getComponentID();
        DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("Deploying non-file assets for " + oComponentID + "...", Locale.US));
        // Reparses the descriptor's specialist configuration, which must be an XML string; a null
        // element means the text did not yield a document.
        Element oEle = getComponentXMLElementFromArchive(pArchive);
        if(oEle == null)
        {
            throw new DeploymentException("AdminComponentDeploymentManager.clusterDeploymentRequest: cannot " + "get component xml from the archive.");
        }
        AdminComponentConfiguration oComponentConfig = null;
        ClassLoader oClassLoader = null;
        try
        {
            // The constructor may throw UnrecognizedNodeException for XML it does not understand;
            // that is wrapped into a DeploymentException below.
            oComponentConfig = new AdminComponentConfiguration(oEle);
            // The validation file is optional: when the archive has no such resource, the
            // validation bytes are simply left unset. The second argument is passed to the archive
            // API as is.
            AbstractComponentResource oValidationXML = pArchive.getComponentResource("validation.xml", 5);
            if(oValidationXML != null)
                oComponentConfig.setValidationXMLBytes(oValidationXML.getContentAsByteArray());
            // The raw XML string is stored on the configuration as well, since the upgrade path
            // later reparses a registered component's getConfiguration() as this same kind of XML
            // string.
            Serializable oTempConfig = pArchive.getDescriptor().getSpecialistConfiguration();
            if(oTempConfig != null)
                oComponentConfig.setConfiguration(oTempConfig);
            // The archive version recorded here is what an upgrader later receives as the old
            // version.
            oComponentConfig.setVersion(pArchive.getVersion());
            oClassLoader = null;
        }
        catch(UnrecognizedNodeException une)
        {
            throw new DeploymentException("AdminComponentDeploymentManager.clusterDeploymentRequest: unable to parse component.xml file.", une);
        }
        try
        {
            // The archive loader is needed because the classes named in the configuration may
            // exist only inside the archive.
            oClassLoader = ArchiveClassLoader.getArchiveClassLoader(pArchive);
        }
        catch(ArchiveException ae)
        {
            throw new DeploymentException("AdminComponentDeploymentManager unable to load archive's classes.", ae);
        }
        try
        {
            // verifyClasses reports a bad class by throwing, not by returning false, so reaching
            // the log line means every named class passed.
            verifyClasses(oComponentConfig, oClassLoader);
            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("Done verifying all classes specified in the configuration xml.", Locale.US));
            deployClusterwideAdminComponent(oComponentConfig, pArchive, oClassLoader);
        }
        catch(DeploymentException de)
        {
            // Any failure from verification or deployment surfaces as a new DeploymentException
            // that wraps the original.
            throw new DeploymentException(de);
        }
    }

    /**
     * Returns the root element of the descriptor's specialist configuration text, or null when
     * DOMUtils yields no document. A configuration that is not a String fails the cast with
     * ClassCastException.
     */
    private Element getComponentXMLElementFromArchive(AbstractComponentArchive pArchive)
    {
        ComponentDescriptor oDescriptor = pArchive.getDescriptor();
        String oXml = (String)oDescriptor.getSpecialistConfiguration();
        Document oXmlDocument = DOMUtils.getXMLDocumentFromText(oXml);
        if(oXmlDocument == null)
        {
            return null;
        }
        return oXmlDocument.getDocumentElement();
    }

    /**
     * Same parse as getComponentXMLElementFromArchive, but for a configuration already in hand,
     * such as the one held by a registered component during an upgrade.
     */
    private Element getComponentXMLElementFromSpecialistConfig(Serializable pSpecialistConfig)
    {
        String oXml = (String)pSpecialistConfig;
        Document oXmlDocument = DOMUtils.getXMLDocumentFromText(oXml);
        return oXmlDocument == null ? null : oXmlDocument.getDocumentElement();
    }

    /**
     * Walks the superclass chain of the named class, starting with the class itself, and compares
     * each class name with pParentClassName. Names are compared rather than Class objects, so a
     * parent loaded by a different loader still matches. Interfaces are not examined. Example: for
     * X extends ComponentInstaller, X fails the name test, its superclass ComponentInstaller
     * matches, and the result is true; for a class that only extends Object, the chain ends in
     * null and the result is false.
     */
    private boolean extendsFromClass(String pChildClassName, String pParentClassName, ClassLoader pClassLoader)
    {
        boolean oParentFound = false;
        try
        {
            // Passing false for initialize means static initializers of archive classes do not run
            // merely because they are being verified.
            Class oClass = Class.forName(pChildClassName, false, pClassLoader);
            do
            {
                // The loop ends on a match or when getSuperclass returns null past the root of the
                // hierarchy.
                if(oParentFound || oClass == null)
                {
                    break;
                }
                if(oClass.getName().equals(pParentClassName))
                {
                    oParentFound = true;
                }
                else
                {
                    oClass = oClass.getSuperclass();
                }
            } while(true);
        }
        catch(ClassNotFoundException cnfe)
        {
            // A class that cannot be found counts as not extending the parent, so verifyClasses
            // reports it with its "must extend" message.
            oParentFound = false;
        }
        return oParentFound;
    }

    /**
     * Installer, upgrader and uninstaller are optional and are skipped when their names are null
     * or empty. Every display must name a class descending from Display, with optional state and
     * helper classes, and every action must descend from Action. The first class that fails stops
     * the check with a DeploymentException.
     */
    private boolean verifyClasses(AdminComponentConfiguration pConfig, ClassLoader pClassLoader) throws DeploymentException
    {
        // The base-class name comes from a static Class field that is looked up once through
        // lookupClass on first use and cached. Only its name is compared, so the base type
        // resolves through this class's loader while the candidate resolves through the archive
        // loader.
        if(pConfig.getInstallerClassName() != null && pConfig.getInstallerClassName().length() > 0 && !extendsFromClass(pConfig.getInstallerClassName(), 
                                                                                                                       (componentInstallerClass == null ? componentInstallerClass =
                                                                                                                                                          lookupClass("com.garderen.portal.website.admin.external.component.ComponentInstaller") : componentInstallerClass).getName(), 
                                                                                                                       pClassLoader))
        {
            throw new DeploymentException("AdminComponentDeploymentManager.verifyClasses: component's " + "installer must extend the ComponentInstaller abstract class.");
        }
        if(pConfig.getUpgraderClassName() != null && pConfig.getUpgraderClassName().length() > 0 && !extendsFromClass(pConfig.getUpgraderClassName(), 
                                                                                                                      (componentUpgraderClass == null ? componentUpgraderClass =
                                                                                                                                                          lookupClass("com.garderen.portal.website.admin.external.component.ComponentUpgrader") : componentUpgraderClass).getName(), 
                                                                                                                      pClassLoader))
        {
            throw new DeploymentException("AdminComponentDeploymentManager.verifyClasses: component's " + "upgrader must extend the ComponentUpgrader abstract class.");
        }
        if(pConfig.getUninstallerClassName() != null && pConfig.getUninstallerClassName().length() > 0 && !extendsFromClass(pConfig.getUninstallerClassName(), 
                                                                                                                            (componentUninstallerClass == null ? componentUninstallerClass =
                                                                                                                                                                 lookupClass("com.garderen.portal.website.admin.external.component.ComponentUninstaller") : componentUninstallerClass).getName(), 
                                                                                                                            pClassLoader))
        {
            throw new DeploymentException("AdminComponentDeploymentManager.verifyClasses: component's " + "uninstaller must extend the ComponentUninstaller abstract class.");
        }
        // Displays are checked in list order, so the error names the first offending display ID.
        List oDisplayList = pConfig.getDisplays();
        Iterator oDisplayConfiguration = oDisplayList.iterator();
        do
        {
            if(!oDisplayConfiguration.hasNext())
            {
                break;
            }
            DisplayConfig oDisplayConfig = (DisplayConfig)oDisplayConfiguration.next();
            // Unlike the state and helper names, the display class name is checked without an
            // empty or null guard.
            if(!extendsFromClass(oDisplayConfig.getDisplayClassName(), 
                                 (displayClass == null ? displayClass =
                                                         lookupClass("com.garderen.portal.website.admin.external.display.Display") : displayClass).getName(), 
                                 pClassLoader))
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "verifyClasses: display [" + oDisplayConfig.getID() + "] must " + "descend from the Display abstract class.");
            }
            if(oDisplayConfig.getStateClassName() != null && oDisplayConfig.getStateClassName().length() > 0 && !extendsFromClass(oDisplayConfig.getStateClassName(), 
                                                                                                                                 (displayStateClass == null ? displayStateClass =
                                                                                                                                                              lookupClass("com.garderen.portal.website.admin.external.display.DisplayState") : displayStateClass).getName(), 
                                                                                                                                 pClassLoader))
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "verifyClasses: display state for display [" + oDisplayConfig.getID() + "] must descend from the DisplayState abstract class.");
            }
            if(oDisplayConfig.getHelperClassName() != null && oDisplayConfig.getHelperClassName().length() > 0 && !extendsFromClass(oDisplayConfig.getHelperClassName(), 
                                                                                                                                   (displayHelperClass == null ? displayHelperClass =
                                                                                                                                                                 lookupClass("com.garderen.portal.website.admin.external.display.DisplayHelper") : displayHelperClass).getName(), 
                                                                                                                                   pClassLoader))
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "verifyClasses: display helper for display [" + oDisplayConfig.getID() + "] must descend from the DisplayHelper abstract class.");
            }
        } while(true);
        // Actions are checked only after every display has passed.
        List oActionList = pConfig.getActions();
        Iterator oActionConfiguration = oActionList.iterator();
        do
        {
            if(!oActionConfiguration.hasNext())
            {
                break;
            }
            ActionConfig oActionConfig = (ActionConfig)oActionConfiguration.next();
            if(!extendsFromClass(oActionConfig.getActionClassName(), 
                                 (actionClass == null ? actionClass =
                                                        lookupClass("com.garderen.portal.website.admin.external.action.Action") : actionClass).getName(), 
                                 pClassLoader))
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "verifyClasses: action [" + oActionConfig.getID() + "] " + "must descend from the Action abstract class.");
            }
        } while(true);
        // Reached only when every check has passed.
        return true;
    }

    /**
     * Loads the class with loadClass and creates it through its no-argument constructor. Every
     * failure, including instantiation and access errors, becomes a DeploymentException. Callers
     * cast the result to the installer, upgrader or uninstaller type.
     */
    private Object getClassInstance(String pClassName, ClassLoader pClassLoader) throws DeploymentException
    {
        Class oClass = loadClass(pClassName, pClassLoader);
        try
        {
            Object oInstance = oClass.newInstance();
            if(oInstance == null)
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "getClassInstance: cannot instantiate class:" + pClassName);
            }
            return oInstance;
        }
        catch(Exception anye)
        {
            // This catch also wraps the DeploymentException thrown just above, so callers see this
            // generic message with the specific one as its cause.
            throw new DeploymentException("AdminComponentDeploymentManager." + "getClassInstance caught exception during class instantiation.", anye);
        }
    }

    /**
     * Tries Class.forName with this class's own loader first and uses the archive loader only when
     * that fails. A class visible to both therefore resolves to the system copy, not the archive
     * copy.
     */
    private Class loadClass(String pClassName, ClassLoader pClassLoader) throws DeploymentException
    {
        Class oClass = null;
        try
        {
            oClass = Class.forName(pClassName);
        }
        catch(ClassNotFoundException cnfeNative)
        {
            // not on the system class path; try the archive below
        }
        catch(LinkageError error)
        {
            // not loadable natively; try the archive below
        }
        // The archive is consulted only when the native lookup left oClass null, through either a
        // missing class or a linkage error.
        if(oClass == null)
        {
            try
            {
                oClass = pClassLoader.loadClass(pClassName);
            }
            catch(ClassNotFoundException cnfeArchive)
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "loadClass: can't load class [" + pClassName + "] from either the " + "deployment or native system.", cnfeArchive);
            }
            catch(LinkageError error)
            {
                throw new DeploymentException("AdminComponentDeploymentManager." + "loadClass: can't load class [" + pClassName + "] from either the " + "deployment or native system.", error);
            }
        }
        return oClass;
    }

    /**
     * Chooses between a fresh install and an upgrade by looking up the configuration's UID in
     * ComponentRegistry, then applies permissions to the resulting component.
     */
    private void deployClusterwideAdminComponent(AdminComponentConfiguration pComponentConfig, AbstractComponentArchive pArchive, ClassLoader pClassLoader) throws DeploymentException
    {
        ComponentRegistry oReg = ComponentRegistry.getInstance();
        ComponentImpl oOldComponent = null;
        try
        {
            // A ComponentException from the lookup is treated the same as no existing component.
            oOldComponent = oReg.getComponent(pComponentConfig.getUID());
        }
        catch(ComponentException ce)
        {
            // no existing component; treated as a new deployment
        }
        // New component: the installer runs first, then the registry entry, then the console
        // menus.
        if(oOldComponent == null)
        {
            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("Deploying a new admin component to the system.", Locale.US));
            String oInstallerClassName = pComponentConfig.getInstallerClassName();
            if(oInstallerClassName != null && oInstallerClassName.length() != 0)
            {
                // The installer runs before the registry entry is added, so a failing install
                // leaves nothing registered.
                ComponentInstaller oInstaller = (ComponentInstaller)getClassInstance(oInstallerClassName, 
                                                                                     pClassLoader);
                if(oInstaller != null)
                    oInstaller.install();
            }
            try
            {
                // The returned component replaces the null oOldComponent, so the permission step
                // at the end acts on the newly added component.
                oOldComponent = oReg.addComponent(pComponentConfig);
            }
            catch(ComponentException ce)
            {
                throw new DeploymentException("AdminComponentDeploymentManager.deployClusterwideAdminComponent: " + "caught exception when constructing a new component.", ce);
            }
            try
            {
                // Menu creation is the one install step with rollback: on failure, the registry
                // entry and any menus already added are removed.
                ConsoleMenuManager.getInstance().addMenuContent(pComponentConfig);
            }
            catch(Exception e)
            {
                // Holds the exception that will be rethrown. A failing cleanup step replaces it,
                // so the last cleanup error wins; if both cleanups succeed, the original menu
                // failure is thrown.
                Exception oFinalException = e;
                DeploymentLogger.getDefaultLogger().log(DeploymentLogger.ERROR, e, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: menu deployment failed.", 
                                                                                                                    Locale.US));
                try
                {
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: attempting to remove " + "admin component...", 
                                                                                                                   Locale.US));
                    // Undoes the addComponent call above.
                    oReg.removeComponent(pComponentConfig);
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: admin component removed " + "successfully.", 
                                                                                                                   Locale.US));
                }
                catch(Exception e2_1)
                {
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.ERROR, e2_1, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: failed to remove admin " + "component.", 
                                                                                                                           Locale.US));
                    oFinalException = e2_1;
                }
                try
                {
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: attempting to remove " + "new menus...", 
                                                                                                                   Locale.US));
                    // Removes whatever menu content the failed addMenuContent call may have left.
                    ConsoleMenuManager.getInstance().removeMenuContent(pComponentConfig);
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: new menus removed " + "successfully.", 
                                                                                                                   Locale.US));
                }
                catch(Exception e2_2)
                {
                    DeploymentLogger.getDefaultLogger().log(DeploymentLogger.ERROR, e2_2, pArchive, new FormattableString("AdminComponentDeploymentManager." + "deployClusterwideAdminComponent: failed to remove new " + "menus.", 
                                                                                                                           Locale.US));
                    oFinalException = e2_2;
                }
                throw new DeploymentException(oFinalException);
            }
        }
        else
        {
            // Existing component: the upgrader runs first, then the registry upgrade, then the
            // menu upgrade.
            DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("Upgrade an existing admin component [" + pComponentConfig.getUID() + "].", 
                                                                                                           Locale.US));
            String oUpgraderClassName = pComponentConfig.getUpgraderClassName();
            if(oUpgraderClassName != null && oUpgraderClassName.length() != 0)
            {
                ComponentUpgrader oUpgrader = (ComponentUpgrader)getClassInstance(oUpgraderClassName, 
                                                                                  pClassLoader);
                if(oUpgrader != null)
                {
                    // The new version comes from the archive and the old one from the registered
                    // component, read before the registry is changed.
                    Version oNewVersion = pArchive.getVersion();
                    Version oOldVersion = oOldComponent.getVersion();
                    oUpgrader.upgrade(oOldVersion, oNewVersion);
                }
            }
            // The old configuration is rebuilt from the registered component's stored XML string,
            // not from the archive being deployed.
            Element oEle = getComponentXMLElementFromSpecialistConfig(oOldComponent.getConfiguration());
            if(oEle == null)
            {
                throw new DeploymentException("AdminComponentDeploymentManager.deployClusterwideAdminComponent: " + "cannot get component.xml from the archive.");
            }
            AdminComponentConfiguration oOldComponentConfig = null;
            try
            {
                oOldComponentConfig = new AdminComponentConfiguration(oEle);
                // Validation bytes, version and raw configuration are copied from the registered
                // component, so the old configuration mirrors what the registry holds.
                oOldComponentConfig.setValidationXMLBytes(oOldComponent.getValidationXMLBytes());
                oOldComponentConfig.setVersion(oOldComponent.getVersion());
                oOldComponentConfig.setConfiguration(oOldComponent.getConfiguration());
            }
            catch(UnrecognizedNodeException une)
            {
                throw new DeploymentException("AdminComponentDeploymentManager.deployClusterwideAdminComponent: " + "unable to parse old component.xml.", une);
            }
            try
            {
                // Both old and new configurations are passed so the registry can compare them.
                oReg.upgradeComponent(oOldComponentConfig, pComponentConfig);
            }
            catch(ComponentException ce)
            {
                throw new DeploymentException("AdminComponentDeploymentManager.deployClusterwideAdminComponent: " + "caught exception when upgrading the component.", ce);
            }
            // The menu upgrade follows the registry upgrade and has no rollback handling around
            // it.
            ConsoleMenuManager.getInstance().upgradeMenuContent(oOldComponentConfig, pComponentConfig);
        }
        // In the install branch this is the newly added component; in the upgrade branch it is the
        // object found by the earlier UID lookup.
        PluginPermissisonApplicationConversion.applyPermissionsToComponent(oOldComponent);
    }

    /**
     * Nothing runs at cluster undeployment; removal work is done in serverUndeploymentRequest.
     */
    @Override
    public void clusterUndeploymentRequest(AbstractComponentArchive pArchive, int pDeploymentStage) throws DeploymentException
    {
    }

    /**
     * Quietly returns when the descriptor has no component ID or the registry does not know it.
     * Otherwise it removes menus, runs the optional uninstaller, deploys the archive with a fresh
     * context and removes the registry entry, in that order.
     */
    @Override
    public void serverUndeploymentRequest(AbstractComponentArchive pArchive, int pStage) throws DeploymentException
    {
        String oComponentID = pArchive.getDescriptor().getDescriptorID().getComponentID();
        if(oComponentID == null)
            return;
        ComponentRegistry oReg = ComponentRegistry.getInstance();
        try
        {
            // Used only as an existence check; the component it returns is discarded.
            oReg.getComponent(oComponentID);
        }
        catch(ComponentException ce)
        {
            return;
        }
        DeploymentLogger.getDefaultLogger().log(DeploymentLogger.INFORMATION, pArchive, new FormattableString("Undeploying non-file assets for " + oComponentID + "...", Locale.US));
        Element oEle = getComponentXMLElementFromArchive(pArchive);
        if(oEle == null)
        {
            throw new DeploymentException("AdminComponentDeploymentManager.clusterUndeploymentRequest " + "cannot get component xml from the archive.");
        }
        AdminComponentConfiguration oComponentConfig = null;
        try
        {
            oComponentConfig = new AdminComponentConfiguration(oEle);
        }
        catch(UnrecognizedNodeException une)
        {
            throw new DeploymentException("AdminComponentDeploymentManager.clusterUndeploymentRequest: " + "unable to parse component.xml.", une);
        }
        // Menus are removed before the uninstaller runs and before the registry entry goes.
        ConsoleMenuManager.getInstance().removeMenuContent(oComponentConfig);
        String uninstallerClassName = oComponentConfig.getUninstallerClassName();
        if(uninstallerClassName != null && uninstallerClassName.length() != 0)
        {
            // The uninstaller is loaded through the archive loader, so classes packaged in the
            // archive are visible.
            ClassLoader oArchiveLoader = null;
            try
            {
                oArchiveLoader = ArchiveClassLoader.getArchiveClassLoader(pArchive);
            }
            catch(ArchiveException ae)
            {
                throw new DeploymentException("AdminComponentDeploymentManager unable to load archive's classes.", ae);
            }
            // getClassInstance still tries the system class path before this archive loader.
            ComponentUninstaller oUninstaller = (ComponentUninstaller)getClassInstance(uninstallerClassName, 
                                                                                       oArchiveLoader);
            if(oUninstaller != null)
                oUninstaller.uninstall();
        }
        // Hands the archive a fresh AdminComponentDeploymentContext before the registry entry is
        // removed.
        pArchive.deploy(getDeploymentContext(pArchive));
        try
        {
            // Registry removal comes last, after the menu removal and the uninstaller.
            oReg.removeComponent(oComponentConfig);
        }
        catch(ComponentException ce)
        {
            throw new DeploymentException("AdminComponentDeploymentManager." + "clusterUndeploymentRequest: caught exception when " + "undeploying the component.", ce);
        }
    }

    @Override
    public int getSupportedDeploymentPhases(AbstractComponentArchive pArchive)
    {
        // The constant is interpreted by the base provider; the archive argument is ignored.
        return 2;
    }

    @Override
    public int getDeploymentScope(AbstractComponentArchive pArchive)
    {
        // Same fixed value for every archive; its meaning is defined by the base provider.
        return 2;
    }

    /**
     * Resolves a class through this class's own loader and turns the checked
     * ClassNotFoundException into a NoClassDefFoundError. This lets verifyClasses call it inside
     * expressions without declaring the exception.
     */
    static Class lookupClass(String pClassName)
    {
        try
        {
            return Class.forName(pClassName);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled caches for the base types verifyClasses checks against. They are not
     * synchronized; concurrent first uses may each perform the lookup but store the same result.
     */
    static Class componentInstallerClass;
    static Class componentUpgraderClass;
    static Class componentUninstallerClass;
    static Class displayClass;
    static Class displayStateClass;
    static Class displayHelperClass;
    static Class actionClass;

    /**
     * Deployment context in which every path resolves to the web application's root.
     */
    private class AdminComponentDeploymentContext extends AbstractDeploymentContext
    {
        private String componentRoot = null;


        public AdminComponentDeploymentContext(AbstractComponentArchive pArchive)
        {
            // The archive argument is not used; the root comes from the base context.
            componentRoot = super.getAbsoluteWebAppRootPath();
        }

        /**
         * The JSP, web-root and default deployment paths all return this same root.
         */
        public String getJSPRootDeploymentPath()
        {
            return componentRoot;
        }

        /**
         * Both branches return null, so every entry name, validation.xml included, gets a null
         * misc path.
         */
        public String getMiscDeploymentPath(String pEntryName)
        {
            if(pEntryName != null && pEntryName.endsWith("validation.xml"))
            {
                return null;
            }
            else
            {
                return null;
            }
        }

        public String getWebRootDeploymentPath()
        {
            return componentRoot;
        }

        public String getDefaultDeploymentPath()
        {
            return componentRoot;
        }

    }

}
