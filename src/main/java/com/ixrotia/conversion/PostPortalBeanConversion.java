/*
 * Adds every bean returned by PortalBeanManager.getBeans to the system admin site through
 * UpgradeUtils and logs each bean's UID. main runs the same upgrade from the command line with log
 * echo turned on.
 */
package com.ixrotia.conversion;

import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.garderen.portal.log.LogConfiguration;
import com.garderen.portal.log.LogWrapper;

import java.util.Enumeration;

/** 
 * Conversion Utility for adding existing Beans to the SystemAdminSite 
 */
public class PostPortalBeanConversion implements Upgradable {
	
	private static final LogWrapper LOG = new LogWrapper(PostPortalBeanConversion.class, "com.ixrotia.conversion");
	
	/**
	 * Returns true whenever the loop finishes. Per-bean results from UpgradeUtils are not checked.
	 */
	public boolean upgrade(String toVersion, String fromVersion)
	throws UpgradeException 
	{	
		LOG.info("PostPortalBeanConversion.upgrade Starting to add Beans to SystemAdminSite...");

		java.util.Enumeration beanEnumeration = PortalBeanManager.getBeans();
		addToSystemAdminSite(beanEnumeration);	
		LOG.info("PostPortalBeanConversion.upgrade Conversion completed successfully.");
		return true;

	}

	/**
	 * This method is used to add all existing resouces to system admin site.
	 **/
	private void addToSystemAdminSite(java.util.Enumeration allBeans)
	{
		// The enumeration is used up here and cannot be walked again by the caller.
		while (allBeans.hasMoreElements()) {
	    PortalBean tempBean = (PortalBean) allBeans.nextElement();
			UpgradeUtils.addObjectToSystemAdminSite(tempBean);
			LOG.info("PostPortalBeanConversion.upgrade Added Bean [" + tempBean.getUID() + "} successfully to SystemAdminSite.");
	  }
	}

	/** For standalone command-line operation */
	public static void main(String[] args) throws Exception {
		PostPortalBeanConversion converter = new PostPortalBeanConversion();
		LogConfiguration.getInstance().setEcho(true);
		
		// The fixed version strings are passed but not read by upgrade.
		if(converter.upgrade("4.0", "3.5")) {
			LOG.info("PostPortalBeanConversion.main Conversion completed successfully.");
		} else {
			LOG.info("PostPortalBeanConversion.main Conversion failed.");	
		}
		
		LOG.info("PostPortalBeanConversion.main Waiting for database threads to terminate...");
		try {
			Thread.currentThread();
			// The five-second pause before exit gives database threads time to finish, as the log
			// message says. sleep is static, so the value from currentThread is unused.
			Thread.sleep(5000);
		} catch (InterruptedException ex) {}
		LOG.info("PostPortalBeanConversion.main Exiting.");
	}	
	
	/**
	 * No parameters for this upgrade
	 */
	public void setParameter(String name, String value)
	{}
}
