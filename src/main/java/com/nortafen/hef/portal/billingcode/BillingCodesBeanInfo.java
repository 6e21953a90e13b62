/*
 * Supplies JavaBeans introspection data for BillingCodes, exposing only five properties with
 * display labels. It also returns icons when an icon filename field is set. The labels double as
 * short headings; the procedure-modifier label contains an HTML line break.
 */
package com.nortafen.hef.portal.billingcode;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BillingCodesBeanInfo extends SimpleBeanInfo {
  
    // Bean classes
    Class beanClass = BillingCodes.class;

    // Icons
    String iconColor16x16Filename;
    /**
     * None of the icon filenames is assigned in this class, so getIcon returns null for every kind
     * unless they are set elsewhere.
     */
    String iconColor32x32Filename;
    String iconMono16x16Filename;
    String iconMono32x32Filename;

    public PropertyDescriptor[] getPropertyDescriptors() {

	try {

	    // Accessors are looked up by exact name, so renaming getDX or setDX makes this throw. For
	    // serviceDate the setter is matched to the getter's Date type, which selects
	    // setServiceDate(Date) over the String overload.
	    PropertyDescriptor _DX = new PropertyDescriptor ("DX", beanClass, "getDX","setDX"); 
                           _DX.setDisplayName("Dx");
	    
		  PropertyDescriptor _note = new PropertyDescriptor ("note", beanClass, "getNote","setNote"); 
                               _note.setDisplayName("Note");
	    PropertyDescriptor _proc = new PropertyDescriptor ("proc", beanClass, "getProc","setProc");
                             _proc.setDisplayName("Px");
                             
	    PropertyDescriptor _procMod = new PropertyDescriptor ("procMod", beanClass, "getProcMod", "setProcMod");
                             _procMod.setDisplayName("Px<br>Mod");
                             
	    PropertyDescriptor _serviceDate = new PropertyDescriptor ("serviceDate", beanClass, "getServiceDate", "setServiceDate");
                                    _serviceDate.setDisplayName("Service Date");
	    
		  
	    // The order of this array is the order in which the properties are reported.
	    PropertyDescriptor[] pds = new PropertyDescriptor[]
	    {	_DX, _note, _proc, _procMod, _serviceDate};

	    return pds;

	} catch (IntrospectionException ex) {

	    // After printing the trace it returns null, which for BeanInfo means the introspector
	    // falls back to automatic analysis of the class.
	    ex.printStackTrace();
	    return null;

		}

    }

    /**
     * A known icon kind with no filename, or any unknown kind, yields null.
     */
    public Image getIcon(int iconKind) {

	switch (iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
	case BeanInfo.ICON_COLOR_32x32:
	    return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
	case BeanInfo.ICON_MONO_16x16:
	    return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
	case BeanInfo.ICON_MONO_32x32:
	    return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
	}
	return null;
    }

} //end of BillingCodesBeanInfo
