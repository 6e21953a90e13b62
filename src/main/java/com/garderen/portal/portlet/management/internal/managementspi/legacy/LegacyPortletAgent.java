package com.garderen.portal.portlet.management.internal.managementspi.legacy;

import com.garderen.portal.log.LogWrapper;
import com.garderen.portal.portlet.management.external.Portlet;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletResourceNotFoundException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.event.PortletEventManager;
import com.garderen.portal.portlet.management.external.event.events.PortletCreatedEvent;
import com.garderen.portal.portlet.management.internal.PortletManagementAPI;
import com.garderen.portal.portlet.management.internal.implementation.PortletInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletManagerInternal;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeManagerInternal;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.SuspendableAgent;

/**
 * Manages Portlets via a unique framework describe for persisting Legacy Portlets
 * that may either be classic Portlets or Seed-Portlets.  
 * 
 */
public final class LegacyPortletAgent extends SuspendableAgent
{
   
   /**
    * Logger : com.garderen.portal.portlet.management.internal.managementspi.legacy.LegacyPortletAgent
    */
   private static final LogWrapper LOG = new LogWrapper(
      LegacyPortletAgent.class,
      "com.garderen.portal.portlet.management.internal.managementspi.legacy"
   );
   

   /**
    * The singleton for the LegacyPortletAgent.
    */
   private static LegacyPortletAgent instance = null;


   /**
    * Returns a singleton of <code>LegacyPortletAgent</code>
	* @return LegacyPortletAgent a singleton 
    */	  
   public synchronized static LegacyPortletAgent getInstance()
   {
      // Created lazily under the class lock, so concurrent first calls still share one agent.
      if (instance == null) {
         instance = new LegacyPortletAgent();
      }
      return instance;	
   }   
   	

	/**
	 * Registers a Legacy Portlet.  Registering a Portlet will cause an event to be fired 
	 * to notify that the Portlet was created. If this LegacyPortlet already exists only an
	 * update will occur and no Event is fired.
	 * @param legacyPortletSpi the LegacyPortletSpi reprsenting a Legacy Portlet to be persisted
	 * @throws PortletResourceNotFoundException whenever the portlet type cannot be found
	 * @throws PortletPersistenceException whenever the portlet cannot be created or updated
	 */
	public void registerLegacyPortlet(LegacyPortletSpi legacyPortletSpi) 
	  throws PortletResourceNotFoundException, PortletPersistenceException  
	{	
 
          
        if (legacyPortletSpi == null)
        {
           throw new NullPointerException("LegacyPortletAgent.registerLegacyPortlet(legacyPortletSpi=NULL){}");
        }

	   PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
	  
	   PortletManagerInternal portletManagerInternal =
	      portletManagementAPI.getPortletImplementation();
           
	   // Every public operation does its work only when suspend() returns true; otherwise it
	   // returns silently and nothing changes. Each successful suspend is paired with resume() in
	   // the finally block.
	   if (suspend())
	   {
	      try
	      {
	         String portletSpID = legacyPortletSpi.getID();	 	              
	         
	         // A missing portlet is signalled by the exception, not by null; the catch below turns
	         // that case into creation. An existing portlet is only updated, and no event is
	         // fired.
	         Portlet portlet = portletManagerInternal.getPortletBySpID(portletSpID);
	         if (portlet != null )
	         {
	            updateLegacyPortlet(portlet,legacyPortletSpi);
	         }
	      }
	      catch (PortletResourceNotFoundException prnfex) 
	      {
	         // Creation path. If no portlet type matches the spID, the call ends with no portlet,
	         // no exception and no event.
	         PortletTypeSpi portletTypeSpi = legacyPortletSpi.getPortletTypeSpi();
	         String portletTypeSpID = portletTypeSpi.getID();
	   	  	  
	         PortletTypeManagerInternal portletTypeManagerInternal =
	         portletManagementAPI.getPortletTypeImplementation();
	   	  
	         PortletType portletType =
	            portletTypeManagerInternal.getPortletTypeBySpID(portletTypeSpID);
		        
	        if (portletType != null )
	        {     
	           PortletInternal portletInternal = (PortletInternal)
	             portletManagerInternal.createLegacyPortlet(legacyPortletSpi,portletType);          
		      
	   	   
	   	   // Saved before the event is built, so listeners receive a persisted portlet; if saving
	   	   // throws, no created event is fired.
	   	   portletInternal.saveImpl(true);
	   	   
	      // Inform listeners that a Portlet has been created        

           PortletEventManager portletEventManager = PortletEventManager.getInstance();
	      PortletCreatedEvent portletCreatedEvent = 
	         new PortletCreatedEvent((Portlet)portletInternal);    
	         portletEventManager.firePortletEvent(portletCreatedEvent);	        	                   
	        }
	      }
	      finally
	      {
	         // Runs on every exit, including exceptions thrown from inside the catch block.
	         resume();
	      }
	   }

	}
	


	/**
	 * Deregisters a Legacy Portlet. De-registering a Legacy Portlet will delete this
	 * LegacyPortlet. If this LegacyPortlet does not exist no exception will be thrown
	 * and nothing will result, as the Portlet is not there anyway.
	 * @param ID the spID of the Legacy Portlet to be deregistered
	 * @throws PortletPersistenceException whenever the portlet cannot be deleted
	 */


	public void deregisterLegacyPortlet(String ID) throws PortletPersistenceException 
	{      
           
		if (ID == null)
		{
			throw new NullPointerException(
			  "LegacyPortletAgent.deregisterLegacyPortlet(ID=NULL){}"
			);
		}

		if (suspend())
		{
		   try
		   {
		      Portlet portlet = null;
		      // A failed lookup is expected here: deregistering a portlet that does not exist only
		      // logs and returns.
		      try
		      {
		         PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();
	  
		         PortletManagerInternal portletManagerInternal =
		             portletManagementAPI.getPortletImplementation();
	             portlet = portletManagerInternal.getPortletBySpID(ID);	 	                
		      } 
		      catch (PortletResourceNotFoundException prnfex) 
		      {
		         // If the Portlet does not exist we surely cannot delete it - just log a message
		         LOG.info("No Portlet Representation for Legacy Portlet with spID " + ID +
		         " We silently continue as there " +
		         "is nothing to deregister in this case and this may not be erroneous.");             
		      }
		      
		      if (portlet != null)
              {
                // Errors from delete are not caught; they reach the caller after resume() has run.
                portlet.delete();
              }	    
		   }
		   finally
		   {
			resume();
		   }
		}
	
	}
	

	
	
	/**
	 * updates a Legacy Portlet. If this Legacy Portlet does not exist
	 * no update will be done.
	 * @param legacyPortletSpi the LegacyPortletSpi reprsenting a Legacy Portlet to be persisted
	 * @throws PortletResourceNotFoundException whenever the portlet cannot be found
	 * @throws PortletPersistenceException whenever the portlet cannot be updated
	 */
	public void updateLegacyPortlet(LegacyPortletSpi legacyPortletSpi) 
     throws PortletResourceNotFoundException, PortletPersistenceException
	{

		if (legacyPortletSpi == null)
		{
			throw new NullPointerException(
			"LegacyPortletAgent.registerLegacyPortlet(legacyPortletSpi=NULL){}"
			);
		}
	
		if (suspend())
		{
		   try
		   {		    	  	  	  
                        String ID = legacyPortletSpi.getID();
                        PortletManagementAPI portletManagementAPI = PortletManagementAPI.getInstance();                                                                                                   
                        PortletManagerInternal portletManagerInternal =
                           portletManagementAPI.getPortletImplementation();
                        // Unlike registerLegacyPortlet, a missing portlet is not caught here;
                        // PortletResourceNotFoundException reaches the caller after resume().
                        Portlet portlet = portletManagerInternal.getPortletBySpID(ID);
                        if (portlet != null)
                        {        
                    	   updateLegacyPortlet(portlet,legacyPortletSpi);
                        } 
		   }
		   finally
		   {
			resume();
		   }
		}
	}



   /**
    * updates a Legacy Portlet from a LegacyPortletSpi
    * @param portlet the Portlet to be updated
    * @param legacyPortletSpi the LegacyPortletSpi representing a Legacy Portlet to be persisted
    * @throws PortletPersistenceException whenever the portlet cannot be updated
    */
   private void updateLegacyPortlet(Portlet portlet, LegacyPortletSpi legacyPortletSpi) 
     throws PortletPersistenceException
   {
      if (portlet == null)
      {
            throw new NullPointerException(
            "LegacyPortletAgent.updateLegacyPortlet(portlet=NULL,legacyPortletSpi){}"
            );
      }
      
      if (legacyPortletSpi == null)
      {
           throw new NullPointerException(
           "LegacyPortletAgent.updateLegacyPortlet(portlet,legacyPortletSpi=NULL){}"
           );
      }		
      
      // A null title keeps the portlet's current title.
      String title = legacyPortletSpi.getTitle();
      if (title != null)
         portlet.setTitle(title);

		
      // The description has no null check, so a null from the SPI clears the stored description.
      String description = legacyPortletSpi.getDescription();
      portlet.setDescription(description);
           
      String friendlyID = legacyPortletSpi.getFriendlyID();
      // Keep the existing friendlyID when the SPI returns null
      if (friendlyID != null)
       portlet.setFriendlyID(friendlyID);
      
      // A single save after all setters, so title, description and friendlyID are persisted
      // together.
      portlet.save();

   }   

   
}
