/*
 * Presents a generic PortletType as a WSRP portlet type. Each SPI-backed query casts the wrapped
 * type to PortletTypeInternal and its SPI to WsrpPortletTypeSpi, then forwards the call. Unlike
 * the JSR type, the portlet application is built here directly, as a StandardPortletApplication
 * around the application SPI, rather than through the management API. Name, visibility and the
 * builder title are read from the SPI on each call, and updateAvailability only forwards to it.
 */
package com.garderen.portal.portlet.management.internal.implementation.extension.wsrp;

import com.garderen.portal.portlet.management.external.PortletApplication;
import com.garderen.portal.portlet.management.external.PortletPersistenceException;
import com.garderen.portal.portlet.management.external.PortletType;
import com.garderen.portal.portlet.management.external.PortletUnavailableException;
import com.garderen.portal.portlet.management.external.extension.wsrp.WsrpPortletType;
import com.garderen.portal.portlet.management.internal.implementation.PortletTypeInternal;
import com.garderen.portal.portlet.management.internal.implementation.standard.StandardPortletApplication;
import com.garderen.portal.portlet.management.internal.managementspi.PortletApplicationSpi;
import com.garderen.portal.portlet.management.internal.managementspi.PortletTypeSpi;
import com.garderen.portal.portlet.management.internal.managementspi.extension.wsrp.WsrpPortletTypeSpi;

public class WsrpPortletTypeImpl implements WsrpPortletType {

    /**
     * Set by the one-argument constructor; after the no-argument constructor it stays null, and
     * each SPI-backed method then throws NullPointerException.
     */
    private PortletType portletType;

    public WsrpPortletTypeImpl(){}

    public WsrpPortletTypeImpl(PortletType portletType){

    	if (portletType == null){
    		// Only the one-argument constructor checks its input; null is rejected there.
    		throw new NullPointerException("WsrpPortletTypeImpl.WsrpPortletTypeImpl(portletType==NULL){}");
    	}

    	this.portletType = portletType;
    }

   public PortletType getPortletType() {
     return this.portletType;
   }

    /**
     * Answers the portlet application of this portlet type.
     *
     * @throws PortletPersistenceException
     * @return the portlet application of this portlet type
     */
    public PortletApplication getPortletApplication()
    	throws PortletPersistenceException
	{
      /**
       *  Get the WsrpPortletType spi from the portletType implementation
       */
      PortletTypeSpi portletTypeSpi = ((PortletTypeInternal)this.portletType).getPortletTypeSpi();
      WsrpPortletTypeSpi wsrpPortletTypeSpi  = (WsrpPortletTypeSpi)portletTypeSpi;
      /**
       *  Get the associated PortletApplicationSpi from the WsrpPortletTypeSpi
       */
      PortletApplicationSpi portletApplicationSpi = wsrpPortletTypeSpi.getPortletApplicationSpi();
      // A new StandardPortletApplication is constructed on every call, so two calls return
      // distinct objects over the same SPI.
      return new StandardPortletApplication(portletApplicationSpi);
    }


    public String getName(){
      PortletTypeSpi portletTypeSpi = ((PortletTypeInternal)this.portletType).getPortletTypeSpi();
      WsrpPortletTypeSpi wsrpPortletTypeSpi  = (WsrpPortletTypeSpi)portletTypeSpi;
      return wsrpPortletTypeSpi.getName();
    }

    public boolean getIsVisible(){

      PortletTypeSpi portletTypeSpi = ((PortletTypeInternal)this.portletType).getPortletTypeSpi();
      WsrpPortletTypeSpi wsrpPortletTypeSpi  = (WsrpPortletTypeSpi)portletTypeSpi;
      // Visibility is taken from the SPI at call time and is not cached.
      return wsrpPortletTypeSpi.getIsVisible();
    }

    public void updateAvailability(){

        PortletTypeSpi portletTypeSpi = ((PortletTypeInternal)this.portletType).getPortletTypeSpi();
        WsrpPortletTypeSpi wsrpPortletTypeSpi = (WsrpPortletTypeSpi)portletTypeSpi;
        // Nothing is returned; any change is made inside the SPI, and later calls such as
        // getIsVisible read whatever state it holds then.
        wsrpPortletTypeSpi.updateAvailability();
    }

    public String getBuilderApplicationTitle()
        throws IllegalStateException, PortletUnavailableException, PortletPersistenceException {
      /**
       *  Get the WsrpPortletType spi from the portletType implementation
       */
      PortletTypeSpi portletTypeSpi = ((PortletTypeInternal)this.portletType).getPortletTypeSpi();
      WsrpPortletTypeSpi wsrpPortletTypeSpi  = (WsrpPortletTypeSpi)portletTypeSpi;
      // Directly or indirectly, getBuilderApplication can throw the following exceptions:  IllegalStateException, PortletUnavailableException, PortletPersistenceException
      return wsrpPortletTypeSpi.getBuilderApplication().getCategory();
    }

 }
