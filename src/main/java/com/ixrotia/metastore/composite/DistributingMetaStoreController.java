/*
 * Service controller for a DistributingMetaStore: it keeps the store it controls, reports a fixed
 * description string, and does nothing on init or start.
 */
package com.ixrotia.metastore.composite;

import com.ixrotia.services.AbstractServiceController;
import com.ixrotia.services.ServiceException;

public class DistributingMetaStoreController extends AbstractServiceController
{

   /**
    * Package-private; DistributingMetaStore.createController builds it, passing itself.
    */
   DistributingMetaStoreController(DistributingMetaStore service)
   {
      this.service = service;
   }
   
   public String getServiceInfo()
   {
      return "Distributing Implementation of a MetaStore Service.";
   }
   
   public void init() throws ServiceException
   {
   }
   
   public void start() throws ServiceException
   {
       //Do nothing
   }
   
   private DistributingMetaStore service;
}
