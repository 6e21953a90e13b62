/*
 * Upgrade step that only schedules plugin permission extraction. It starts system initialization
 * from the properties file and tells `PortalBeanUpgrader` to extract plugin permissions on
 * startup. It returns true unless one of those calls throws.
 */
package com.ixrotia.conversion;

import com.ixrotia.portalbeans.PortalBeanUpgrader;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;

/**
 * Upgrade conversion which enables plugin permission extraction during startup
 */
public class PluginPermissisonExtractionConversion implements Upgradable {
	 private static final LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.conversion.PluginPermissisonExtractionConversion"), "com.ixrotia.conversion");
	 
	    public PluginPermissisonExtractionConversion()
	    {
	    }
	 
		public boolean upgrade(String toVersion, String fromVersion)
	        throws UpgradeException
	    {
	        // Initialization is started but not awaited, unlike the portlet conversion, which
	        // waits for it.
	        SystemManager.startSystemInitialization("properties.txt");
	        PortalBeanUpgrader.extractPluginPermissionsOnStartup();        
	        LOG.info("PluginPermissisonExtractionConversion enabled - will occur during startup.");
	        return true;
	    }
		
		/**
		 * Parameters are accepted and ignored.
		 */
		public void setParameter(String name, String value)
	    {
	    }

	    /**
	     * This wraps `Class.forName`, rethrowing a missing class as `NoClassDefFoundError` while
	     * the logger is set up.
	     */
	    static Class classForName(String s)
	    {
	        try
	        {
	            return Class.forName(s);
	        }
	        catch(ClassNotFoundException classnotfoundexception)
	        {
	            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	        }
	    }
}
