/*
 * Upgrade step that starts the system and then registers each portal bean with the portlet
 * registry, working through the visible portal bean descriptors one at a time. The shared `status`
 * flag gates everything. If initialization fails, no bean is touched. The first bean that cannot
 * be turned into a portlet stops both loops and makes the upgrade return false. Beans after that
 * point are not registered in this run.
 */
package com.ixrotia.conversion;

import com.ixrotia.deployment.DeploymentUtils;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalBeanDescriptor;
import com.ixrotia.portalbeans.PortalBeanManager;
import com.ixrotia.sql.schema.conversions.Upgradable;
import com.ixrotia.sql.schema.conversions.UpgradeException;
import com.ixrotia.system.SystemManager;
import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.backwardscompatibility.PortalBeanRegistry;

import java.util.Enumeration;
import java.util.Iterator;

import javax.naming.NamingException;

public class PBToPortletConversion  implements Upgradable {

	/**
	 * The logger's class is found by name through `classForName`, which turns a missing class into
	 * `NoClassDefFoundError` while this class is being initialized.
	 */
	private static LogWrapper LOG = new LogWrapper(classForName("com.ixrotia.conversion.PBToPortletConversion"), "com.ixrotia.conversion");

	public boolean upgrade(String toVersion, String fromVersion) throws UpgradeException {
        // `status` starts as the result of initialization, so a false result skips the loops
        // entirely and `upgrade` returns false.
        boolean status = initializeSystem();
        Iterator it = UpgradeUtils.getVisiblePortalBeanDescriptors().iterator();
        // Both loop conditions test `status`, so one failed registration ends the inner and outer
        // loops together.
        while(it.hasNext() && status){
        	PortalBeanDescriptor pbd = (PortalBeanDescriptor)it.next();
        	// Beans are fetched per descriptor ID, so a descriptor with no beans just yields an
        	// empty enumeration and the loop moves on.
        	Enumeration e = PortalBeanManager.getBeansByDescriptorID(pbd.getDescriptorID()).elements();         
        	 while (e.hasMoreElements() && status) {
              status = register((PortalBean)e.nextElement());
        	 }
        }          
        return status;
	}

	private boolean initializeSystem(){
		boolean status = false;
		try{
			// Initialization is started first and then awaited. `status` becomes true only when
			// the wait returns normally.
			SystemManager.startSystemInitialization("properties.txt");
	         try{
	             SystemManager.getSystemManager().waitForInitialization();
	             status = true;
	             LOG.info("SYSTEM INITIALIZED");
	         }catch(InterruptedException neverHappens){         	
	        	 LOG.error("[PBToPortletConversion.initializeSystem]. Failed to INITIALIZE system. ", neverHappens);
	         }catch(NamingException neverHappens){         	
	        	 LOG.error("[PBToPortletConversion.initializeSystem]. Failed to INITIALIZE system. ", neverHappens);
	         }
	         // This pauses five seconds whether or not the wait succeeded, and any exception from
	         // the sleep is discarded.
	         try {Thread.sleep(5000);}catch (Exception ee){}
          
		 }finally {
			 // Because this is in `finally`, archives are redeployed even if starting
			 // initialization throws an unchecked exception.
			 DeploymentUtils.redeployArchivesContainFileSystemAssets();
		 }
        
		return status;
	}
	
	/**
	 * Success means a portlet can be read back for the bean after registration. It does not depend
	 * only on `registerPortalBean` returning normally. Any exception is logged and leads to false.
	 */
	private boolean register(PortalBean pb) {
	    boolean portletRegistered = false;
	    Portlet p = null;
        try {
        	PortalBeanRegistry.getInstance().registerPortalBean(pb);
            p = PortalBeanRegistry.getInstance().getPortletFromPortalBean(pb);
        	// If the registry returns no portlet, `p.getUID()` throws. The generic catch logs
        	// that, and `p` stays null, so the method returns false.
        	LOG.info("PortalBean[" + pb.getUID() +"] is registered as Portlet[" + p.getUID() +"] successfully.");
        	              
        	} catch(PortletResourceNotFoundException poe) {
             LOG.error("COULD NOT REGISTER PORTALBEAN[" + pb.getUID()+ "]" +" WITH PORTLET SYSTEM", poe);    	     
        	}catch (PortletPersistenceException ppe) {
             LOG.error("COULD NOT GET PORTLET FOR PORTALBEAN[" + pb.getUID()+ "]" +"FROM PORTLET SYSTEM", ppe);      	        	    
        	}catch (Exception e){
            LOG.error("COULD NOT GET PORTLET FOR PORTALBEAN[" + pb.getUID()+ "]" +"FROM PORTLET SYSTEM", e); 
        	}
        if(p != null){
        	portletRegistered = true;
        }	
        return portletRegistered;
	}
		
	/**
	 * Parameters are accepted and ignored.
	 */
	public void setParameter(String name, String value) {
	}

    /**
     * This wraps `Class.forName`, rethrowing a missing class as the unchecked
     * `NoClassDefFoundError`.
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
