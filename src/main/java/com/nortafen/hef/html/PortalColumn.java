package com.nortafen.hef.html;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Represents a table column in a Portal Table.
 */

public class PortalColumn extends HtmlTableColumn {

    /** Default constructor */
    public PortalColumn() {
        super();
    }
    
    /** Creates a PortalColumn with the specified identifier, header value and target page. The property names correspond to the
      * properties of the interface javax.swing.table.TableColumn
      */

    public PortalColumn(Object identifier, Object headerValue, String targetPageID){
        // No target module; links from this column carry only the page.
        this ( identifier, headerValue, targetPageID, null);   
    }

    /** Creates a PortalColumn with the specified identifier, header value, target page and target module. The property names correspond to the
      * properties of the interface javax.swing.table.TableColumn
      */

    public PortalColumn(Object identifier, Object headerValue, String targetPageID, String targetModuleID) {
        setIdentifier(identifier);
        setHeaderValue(headerValue);
        setTarget(targetPageID);
        setTargetModuleID(targetModuleID);
	}
	
    
    /** Creates a PortalColumn with the specified identifier and target page. The identifier is also used as the
      * header value for this column. The property names correspond to the
      * properties of the interface javax.swing.table.TableColumn as well as the property descriptor names.
      */

    public PortalColumn(Object identifier, String targetPageID) {
        // The identifier doubles as the header value.
        this ( identifier, identifier, targetPageID, null);        
    }
    /** Creates a PortalColumn with the specified property name and target page. The header value is
      * the display name of the property's descriptor in the given class.
      */
    public PortalColumn(String propertyName, Class theClass,  String targetPageID) throws IntrospectionException {
    	// The identifier stays the property name; only the header is replaced by the descriptor's
    	// display name.
    	this (propertyName, targetPageID);
		BeanInfo beanInfo = Introspector.getBeanInfo(theClass);
		// theClass must have a property with exactly this name. Otherwise pd is null and
		// getDisplayName throws NullPointerException.
		PropertyDescriptor pd = getPropertyDescriptor(propertyName, beanInfo.getPropertyDescriptors());
		setHeaderValue(pd.getDisplayName());
    }
    
    /**
     * Linear, case-sensitive search by name; returns the first match, or null when none matches.
     */
    private PropertyDescriptor getPropertyDescriptor(String propertyName, PropertyDescriptor[] pds) {
    	boolean found = false;
		int index = 0;
		PropertyDescriptor pd = null;
		while (!found && index < pds.length) {
			if (pds[index].getName().equals(propertyName)){
				found = true;
				pd = pds[index];
			}
	    	index++;
		}
		return pd;
    }
    
    public String getTarget() {
        return mTargetPageID;
    }
    
    /** Sets the target page for this PortalColumn. The target page is what will be displayed if the
      * user clicks on a cell in this column. */
    public void setTarget(String targetPageID) {
        mTargetPageID = targetPageID;
	}
 
 
    public String getTargetModuleID() {
        return mTargetModuleID;
    }
    
    /** Sets the target module id for this PortalColumn. The target module is what will be displayed in the main window of the target page, if the
      * user clicks on a cell in this column. */
    public void setTargetModuleID(String targetModuleID) {
        mTargetModuleID = targetModuleID;
	}
 
    /**
     * Set by PortalColumnModel when the column has a target; null means the cell is not drawn as a
     * link.
     */
    public LinkRenderer getLinkRenderer() {
        return mLinkRenderer;
    } 
    
    public void setLinkRenderer(LinkRenderer renderer) {
        mLinkRenderer = renderer;
    }

    private String mTargetPageID;
    private String mTargetModuleID;
    private LinkRenderer mLinkRenderer;
}
