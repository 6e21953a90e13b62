/*
 * Migrates portal bean permissions at startup. upgradePermissions converts or loads a bean's
 * permission context into SQL form, runs the bean's custom permission sync check, and saves the
 * context only if that check did not throw. extractPluginPermissions handles admin beans whose
 * deployment configuration names a replacing component: under a category named by that component's
 * UID it files, per authorization context, the principals granted the bean's "enabled" permission.
 * Deployment configurations come from "ModuleTypes" archives and are loaded once into a static map
 * keyed by portal bean type. The two public startup methods only delegate to PortalBeanManager.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.authorization.AuthorizationContext;
import com.ixrotia.authorization.AuthorizationContextSet;
import com.ixrotia.authorization.AuthorizationException;
import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.PermissionList;
import com.ixrotia.authorization.Principal;
import com.ixrotia.authorization.PrincipalSet;
import com.ixrotia.category.Category;
import com.ixrotia.category.CategoryException;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.conversion.PluginPermissisonApplicationConversion;
import com.ixrotia.conversion.UpgradeUtils;
import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.permission.PermissionContext;
import com.ixrotia.permission.PermissionsManager;
import com.ixrotia.permission.serializable.SerializablePermissionContext;
import com.ixrotia.permission.sql.SQLPermissionContext;
import com.ixrotia.permission.sql.SQLPermissionsManager;
import com.ixrotia.portalbeans.adminbean.AdminBean;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PortalBeanUpgrader {
    /**
     * Assigned in the static block, using the class cached in portalBeanUpgraderClass.
     */
    private static final LogWrapper LOG;

    /**
     * Null until loadDeploymentConfigs creates it; holds only configurations that name a replacing
     * component UID.
     */
    private static Map deploymentConfigs;

    public static void upgradeOnStartup() {
        PortalBeanManager.runUpgradeOnStartup();
    }

    public static void extractPluginPermissionsOnStartup() {
        PortalBeanManager.extractPluginPermissionsOnStartup();
    }

    /**
     * Synchronized so concurrent first calls build the map once; a DeploymentException before the
     * map is created leaves it null and the next call tries again.
     */
    private static synchronized Map loadDeploymentConfigs() {
        if (PortalBeanUpgrader.deploymentConfigs == null) {
            try {
                final ComponentDeploymentManager depMan = ComponentDeploymentManager.getInstance();
                final List archives = depMan.getAllComponentArchivesOfType("ModuleTypes");
                PortalBeanUpgrader.deploymentConfigs = new HashMap();
                for (final Object a : archives) {
                    final AbstractComponentArchive archive = (AbstractComponentArchive)a;
                    final PortalBeanDeploymentConfiguration config = PortalBeanDeploymentManager.getSpecialistConfig(archive);
                    // Configurations that are null or lack a replacing UID are skipped; a later
                    // archive with the same type overwrites an earlier one.
                    if (config != null && !StringUtils.isEmpty(config.getReplacingComponentUID())) {
                        PortalBeanUpgrader.deploymentConfigs.put(config.getPortalBeanType(), config);
                    }
                }
            }
            catch (DeploymentException e) {
                PortalBeanUpgrader.LOG.error("[loadDeploymentConfigs] Loading deployment configs failed.  Migration will not occur.", e);
            }
        }
        return PortalBeanUpgrader.deploymentConfigs;
    }

    static void extractPluginPermissions(final PortalBean bean) {
        // Beans other than AdminBean are left untouched.
        if (bean instanceof AdminBean) {
            final Map deploymentConfigurationsByType = loadDeploymentConfigs();
            if (deploymentConfigurationsByType != null) {
                // Looked up by the bean's descriptor ID against keys taken from getPortalBeanType,
                // so a match needs the two to agree.
                final PortalBeanDeploymentConfiguration config = (PortalBeanDeploymentConfiguration)deploymentConfigurationsByType.get(bean.getDescriptorID());
                if (config != null && !StringUtils.isEmpty(config.getReplacingComponentUID())) {
                    PortalBeanUpgrader.LOG.info(new StringBuffer().append("[PortalBeanUpgrader].[extractPluginPermissions] Migrating permissions for plugin ").append(config.getID()).append(" to admin component ").append(config.getReplacingComponentUID()).toString());
                    try {
                        final AuthorizationContext theSystem = AuthorizationDictionary.SYSTEM_CONTEXT;
                        // With no system context the plugin is logged and skipped.
                        if (theSystem != null) {
                            final AuthorizationManager authMan = AuthorizationManager.getAuthorizationManager();
                            final AuthorizationSpace beanSpace = bean.getAuthorizationSpace("std");
                            final Permission beanEnabledPermission = beanSpace.getPermissionByID("enabled");
                            // Contexts in which the bean's "enabled" permission from the "std"
                            // space is set.
                            final AuthorizationContextSet contexts = authMan.listAuthorizationContexts(bean, beanEnabledPermission);
                            final PermissionList beanEnabledPermissions = new PermissionList(beanEnabledPermission);
                            final Category rootCategory = PluginPermissisonApplicationConversion.getRootCategory();
                            // Layout: root, then a category named by the replacing UID, then one
                            // child per context named by the context UID, holding that context and
                            // its grantees.
                            final Category componentCategory = rootCategory.createCategory(config.getReplacingComponentUID());
                            final Iterator contextIter = contexts.iterator();
                            while (contextIter.hasNext()) {
                                final AuthorizationContext ctx = (AuthorizationContext)contextIter.next();
                                final Category contextCategory = componentCategory.createCategory(ctx.getUID());
                                contextCategory.add(ctx);
                                final PrincipalSet grantees = authMan.listPermittedPrincipals(bean, beanEnabledPermissions, ctx);
                                final Iterator granteeIter = grantees.iterator();
                                while (granteeIter.hasNext()) {
                                    final Principal principal = (Principal)granteeIter.next();
                                    contextCategory.add(principal);
                                }
                                // Each context category is saved once its principals are added;
                                // the component category is saved after the loop.
                                contextCategory.save();
                            }
                            componentCategory.save();
                        }
                        else {
                            PortalBeanUpgrader.LOG.error(new StringBuffer().append("[PortalBeanUpgrader].[extractPluginPermissions] System Context could not be loaded during permission extraction for plugin ").append(config.getID()).append(".  This plugin will be skipped.").toString());
                        }
                    }
                    catch (CategoryException e) {
                        // Category and authorization failures are logged and not rethrown, so
                        // startup goes on to the next bean.
                        PortalBeanUpgrader.LOG.error(new StringBuffer().append("[PortalBeanUpgrader].[extractPluginPermissions] Categorization storage issue during permission extraction for plugin ").append(config.getID()).append(".  This plugin will be skipped.").toString(), e);
                    }
                    catch (AuthorizationException e2) {
                        PortalBeanUpgrader.LOG.error(new StringBuffer().append("[PortalBeanUpgrader].[extractPluginPermissions] Authorization issue during permission extraction for plugin ").append(config.getID()).append(".  This plugin will be skipped.").toString(), e2);
                    }
                }
                else {
                    PortalBeanUpgrader.LOG.info(new StringBuffer().append("[PortalBeanUpgrader].[extractPluginPermissions] No permissions migration requested for plugin ").append(bean.getTitle()).toString());
                }
            }
        }
    }

    public static void upgradePermissions(final PortalBean bean) {
        // The cast requires a GenericPortalBean; other types throw ClassCastException.
        final GenericPortalBean theBean = (GenericPortalBean)bean;
        final PermissionContext context = theBean.getInternallyStoredPermissionContext();
        SQLPermissionContext sqlContext = null;
        PortalBeanUpgrader.LOG.info(new StringBuffer().append("[PortalBeans]PortalBeanManager.interceptLoad: begin upgrading ").append(theBean.getStringID()).toString());
        if (context != null) {
            // A serializable context is converted under the catalog "epi:portalbean:epi" keyed by
            // the bean's string ID, an existing SQL context is used as is, and with no context one
            // is read from the permission table.
            if (context instanceof SerializablePermissionContext) {
                sqlContext = UpgradeUtils.convertPermissionContext(context, "epi:portalbean:epi", theBean.getStringID());
            }
            else {
                sqlContext = (SQLPermissionContext)context;
            }
        }
        else {
            sqlContext = (SQLPermissionContext)((SQLPermissionsManager)PermissionsManager.getInstance()).getPermissionContextFromPermissionTable(theBean.getFullPermissionCatalog(), "epi:portalbean:epi", theBean.getStringID());
        }
        try {
            // Any exception from the sync check is logged and returns before the save, so nothing
            // is stored for this bean.
            theBean.runCustomPermissionSyncCheck(true, null);
        }
        catch (Exception e) {
            PortalBeanUpgrader.LOG.error(new StringBuffer().append("[PortalBeans]PortalBeanManager.interceptLoad: exception getting custom authorization space for bean ").append(theBean.getStringID()).toString(), e);
            return;
        }
        ((SQLPermissionsManager)PermissionsManager.getInstance()).savePermissionContext(sqlContext, theBean);
        PortalBeanUpgrader.LOG.info(new StringBuffer().append("[PortalBeans]PortalBeanManager.interceptLoad: finished upgrading ").append(theBean.getStringID()).toString());
    }

    /**
     * Same conversion as in PortalBeanServlet: a missing class becomes NoClassDefFoundError.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static {
        // Runs once at class load and caches the class in portalBeanUpgraderClass.
        LOG = new LogWrapper((PortalBeanUpgrader.portalBeanUpgraderClass == null) ? (PortalBeanUpgrader.portalBeanUpgraderClass = classForName("com.ixrotia.portalbeans.PortalBeanUpgrader")) : PortalBeanUpgrader.portalBeanUpgraderClass, "com.ixrotia.portalbeans");
    }

    static Class portalBeanUpgraderClass;
}
