/*
 * Grants the site "allow_login" permission to the registered-users system group on each end-user
 * site whose "Allow Self Registration" setting is true. It does this as an Upgradable step. The
 * static initializer resolves the class through classForName to build the shared logger. upgrade
 * looks up the authorization manager, permission and group once, then walks the sites. Any failure
 * stops the walk and surfaces as an UpgradeException rather than a false result.
 */
package com.ixrotia.conversion;

import com.ixrotia.authorization.AuthorizationManager;
import com.ixrotia.authorization.AuthorizationSpace;
import com.ixrotia.authorization.Permission;
import com.ixrotia.authorization.Principal;
import com.ixrotia.common.AuthorizationDictionary;
import com.ixrotia.common.website.EntityUtils;
import com.ixrotia.settings.Settings;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

import java.util.Iterator;

public class SiteAllowLoginPermissionConversion implements Upgradable {
    /**
     * Created once in the static block below, and every log line in upgrade goes through it.
     */
    private static final LogWrapper LOG;

    static Class siteAllowLoginPermissionConversionClass;

    static {
        Class conversionClass;
        // The class is resolved once and cached in the static field. classForName turns a missing
        // class into NoClassDefFoundError, so a failure here fails class initialization.
        if (siteAllowLoginPermissionConversionClass == null) {
            conversionClass = (siteAllowLoginPermissionConversionClass = classForName("com.ixrotia.conversion.SiteAllowLoginPermissionConversion"));
        } else {
            conversionClass = siteAllowLoginPermissionConversionClass;
        }
        LOG = new LogWrapper(conversionClass, "com.ixrotia.conversion");
    }

    /**
     * The version arguments are not used. The result is true whenever the method returns, because
     * any failure is thrown instead.
     */
    public boolean upgrade(String targetVersion, String sourceVersion) throws UpgradeException {
        boolean success = false;
        LOG.info("[SiteAllowLoginPermissionConversion] Starting upgrade...");
        try {
            AuthorizationManager authMan = AuthorizationManager
                    .getAuthorizationManager();
            AuthorizationSpace authSpace = authMan
                    .getAuthorizationSpace("site");
            Permission permission = authSpace
                    .getPermissionByID("allow_login");
            Principal registeredUsersGroup = (Principal) EntityUtils
                    .getRegisteredUsersSystemGroup();
            // "enduser" is the same value SitePreConversion writes into the Sites type column for
            // every site not titled "System Admin Site".
            Iterator siteIterator = SiteManager.getInstance()
                    .getAllSitesByType("enduser").iterator();
            while (siteIterator.hasNext()) {
                Site site = (Site) siteIterator.next();
                Settings sitesettings = site.getSettings();
                // Boolean.valueOf yields true only for "true" in any letter case, so a missing
                // setting (null) or any other text leaves the site untouched.
                boolean selfRegistrationChecked = Boolean
                        .valueOf(sitesettings
                                .getSetting("Allow Self Registration"))
                        .booleanValue();
                if (selfRegistrationChecked) {
                    // The grant runs under the system context, and the same permission and group
                    // objects are reused for every matching site.
                    authMan.grant(site, registeredUsersGroup,
                            permission, AuthorizationDictionary.SYSTEM_CONTEXT);
                    LOG.info(new StringBuffer().append("[SiteAllowLoginPermissionConversion] Upgraded LOGIN permissions for SITE[").append(site.getUID()).append("], GROUP[").append(registeredUsersGroup.getUID()).append("] successfully.").toString());
                }
            }
        } catch (Exception e) {
            LOG
                    .error(
                            "SiteAllowLoginPermissionConversion.upgrade: error occured while granting allow login permission to all sites with allow self-registration enabled.",
                            e);
            // Only the exception message is carried into the UpgradeException; the full stack
            // trace has already gone to the log.
            throw new UpgradeException(new StringBuffer().append("failed to grant allow login permission to all sites with allow self-registration enabled: ").append(e.getMessage()).toString());
        }
        success = true;

        LOG
                .info("[SiteAllowLoginPermissionConversion] Finished upgrade successfully.");
        return success;
    }

    /**
     * Parameters are ignored, since this conversion takes no configuration.
     */
    public void setParameter(String name, String value) {
    }

    /**
     * Wraps Class.forName so the static initializer can resolve the class without handling a
     * checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
