package com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.filter;

import com.ixrotia.common.listgenerator.filter.Filter;
import com.garderen.portal.portlet.management.internal.implementation.provider.wsrp.WsrpPortletApplicationSpiImpl;

/** 
 * A wrapper class for WsrpProducerFilter so that it can be used by an object that doesn't know about the filter.
 *
 * @see WsrpProducerFilter
 */
public class WsrpProducerFilterWrapper implements Filter
{
    /**
     * Must not be null, because accept calls it for every producer without a check.
     */
    private WsrpProducerFilter filter = null;
    
    /**
    * Constuct a WsrpProducerFilterWrapper.
    * 
    * @param filter A WSRP producer filter to wrap
    */
   public WsrpProducerFilterWrapper( WsrpProducerFilter filter )
   {
       this.filter = filter;
   }
   
   /**
    * Returns true if a WSRP producer passes the wrapped filter, false otherwise.
    * 
    * @param obj The object to check.
    * @return Whether the object passes the filter; false for null or for
    * objects that are not WSRP producers.
    */
   public boolean accept( Object obj )
   {           
       // obj check.  Works for null
       if( null == obj || !( obj instanceof WsrpPortletApplicationSpiImpl ) )
       {
           return false;
       }
       
       // cast to the producer type that we need for the filter
       WsrpPortletApplicationSpiImpl producer = ( WsrpPortletApplicationSpiImpl ) obj;
       
       // Only objects of the producer type reach the wrapped filter. Anything else is rejected
       // above without calling it.
       return this.filter.accept( producer );       
   }
}
