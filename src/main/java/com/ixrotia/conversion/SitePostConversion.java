/*
 * Removes the admin-site entry from the system settings and saves them, then deletes the site that
 * entry named, together with everything that cascades from it. When there is no entry, the UID
 * "SiteManager.adminSite" is tried instead, and a missing site is only logged. Failures are logged
 * with both version strings and reported by returning false rather than by throwing.
 */
package com.ixrotia.conversion;

import com.ixrotia.settings.Settings;
import com.ixrotia.settings.SettingsManager;
import com.ixrotia.site.Site;
import com.ixrotia.site.SiteManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogWrapper;

/* Admin Site conversion
 *
 * Steps to migration:
 * 
 * 1. Delete settings under system folder that contains
 *        name "com.epi.site.AdminSite"
 *        Get UID value "a1b2c3"
 * 2. Delete "a1b2c3" site (and everything in it.)
 */

public class SitePostConversion
    implements Upgradable
{
    private static final LogWrapper LOG = new LogWrapper(com.ixrotia.conversion.SitePostConversion.class, "com.ixrotia.conversion");

    /**
     * Key in the system settings whose value is the UID of the admin site to delete.
     */
    public static final String ADMINSITE_KEY = "com.epi.site.AdminSite";
    /**
     * Fallback site UID used when ADMINSITE_KEY has no entry.
     */
    public static final String ADMINSITE_UID = "SiteManager.adminSite";

    public SitePostConversion()
    {
    }

    public boolean upgrade(String targetVersion, String sourceVersion)
        throws UpgradeException
    {
        boolean result = true;

        try {
            LOG.info("[Conversion] SitePostConversion.upgrade() Getting systemSettings ...");
            Settings systemSettings = SettingsManager.getInstance().getSystemSettings();
            LOG.info("[Conversion] SitePostConversion.upgrade() Getting adminSiteUID and removing systemSettings entry ...");
            String adminSiteUID = systemSettings.removeSetting(ADMINSITE_KEY);
            // The removal is saved before the site is looked up. If the deletion later fails, the
            // key is already gone, and a later run falls back to ADMINSITE_UID.
            systemSettings.save();
            // if the system setting key didn't exist then use the default of "SiteManager.adminSite"
            if (adminSiteUID == null) {
                adminSiteUID = ADMINSITE_UID;
            }
            LOG.info(new StringBuffer().append("[Conversion] SitePostConversion.upgrade() Getting adminSite \"").append(adminSiteUID).append("\" ...").toString());
            Site adminSite = SiteManager.getInstance().getSite(adminSiteUID);
            // A null site means there is nothing to delete; the upgrade still counts as
            // successful.
            if (adminSite != null) {
                LOG.info(new StringBuffer().append("[Conversion] SitePostConversion.upgrade() Deleting adminSite \"").append(adminSiteUID).append("\" ...").toString());
                adminSite.deleteSiteAndEverythingInItWithCascade();
            }
            else {
                LOG.info(new StringBuffer().append("[Conversion] SitePostConversion.upgrade() adminSite \"").append(adminSiteUID).append("\" does not exist ...").toString());
            }
            LOG.info("[Conversion] SitePostConversion.upgrade() Done.");
        } 
        catch (Exception ex) {
            LOG.error(new StringBuffer().append("[Conversion] SitePostConversion.upgrade(\"").append(targetVersion).append("\", \"").append(sourceVersion).append("\") failed.").toString(), ex);
            // The exception is not rethrown, so the caller sees only false.
            result = false;
        }

        return result;
    }

    public void setParameter(String key, String value)
    {
    }
}
