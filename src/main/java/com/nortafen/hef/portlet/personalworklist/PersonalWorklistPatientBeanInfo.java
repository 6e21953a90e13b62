/*
 * Describes PersonalWorklistPatient to JavaBeans introspection. It names two editable properties
 * with display labels and points to the superclass's bean info for everything inherited.
 */
package com.nortafen.hef.portlet.personalworklist;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PersonalWorklistPatientBeanInfo extends SimpleBeanInfo {

    //-------------------------------------------------------------------------
    // Variables
    Class beanClass = PersonalWorklistPatient.class;
    /**
     * Icon file names; getIcon returns null for any kind whose name is null, and no shown code
     * assigns them.
     */
    String iconColor16x16Filename;
    String iconColor32x32Filename;
    String iconMono16x16Filename;
    String iconMono32x32Filename;

    //-------------------------------------------------------------------------
    // Implementation of public interfaces
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Each descriptor binds a property to the named getter and setter; a missing or mismatched
        // method throws IntrospectionException.
        try {
            PropertyDescriptor _followUpDate =
                new PropertyDescriptor("followUpDate", beanClass, "getFollowUpDate", "setFollowUpDate" );
            _followUpDate.setDisplayName( "Follow-Up Date" );
            PropertyDescriptor _note =
                new PropertyDescriptor("note", beanClass, "getNote", "setNote" );
            _note.setDisplayName( "Notes" );
            PropertyDescriptor pds[] = { _followUpDate, _note};
            return pds;
        } catch(IntrospectionException ex) {
            ex.printStackTrace();
            // A null result tells the Introspector to fall back to automatic analysis of the
            // class.
            return null;
        }
    }

    public Image     getIcon(int iconKind) {
        switch(iconKind) {
            case ICON_COLOR_16x16:
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null ;
        case ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null ;
        case ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null ;
        case ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null ;
        }
        return null;
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning the superclass BeanInfo lets the Introspector merge properties inherited from
        // HPPPatient with the two declared here.
        Class superclass = beanClass.getSuperclass();
        try {
            return new BeanInfo[] { Introspector.getBeanInfo(superclass) };
        } catch(IntrospectionException ex) {
            ex.printStackTrace();
            // On failure, no additional bean info is supplied, so inherited properties are not
            // merged in through this path.
            return null;
        }
    }
}
