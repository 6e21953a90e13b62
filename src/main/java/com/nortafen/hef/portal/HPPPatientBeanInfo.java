package com.nortafen.hef.portal;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/** BeanInfo class for HPPPatient */
public class HPPPatientBeanInfo
     extends SimpleBeanInfo
{
    /**
     * Resolved once through the static cache. If HPPPatient cannot be loaded, this surfaces as
     * NoClassDefFoundError when the BeanInfo is instantiated.
     */
    Class beanClass = ((hppPatientClass == null) ?
            (hppPatientClass = loadClass(
            "com.nortafen.hef.portal.HPPPatient")) :
                 hppPatientClass);

    String iconColor16x16Filename;
    String iconColor32x32Filename;
    String iconMono16x16Filename;
    String iconMono32x32Filename;

    public
    PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            // Only these three properties are described, so bean tools see no others. Each
            // constructor throws IntrospectionException if the named getter or setter is absent on
            // HPPPatient.
            PropertyDescriptor _encounterID = new PropertyDescriptor ( "encounterID", beanClass, "getEncounterID", "setEncounterID" );
            _encounterID.setDisplayName ( "Encounter ID" );
            PropertyDescriptor _patientDOB = new PropertyDescriptor ( "patientDOB", beanClass, "getPatientDOB", "setPatientDOB" );
            _patientDOB.setDisplayName ( "Patient DOB" );
            PropertyDescriptor _patientName = new PropertyDescriptor ( "patientName", beanClass, "getPatientName", "setPatientName" );
            _patientName.setDisplayName ( "Patient Name" );
            PropertyDescriptor[] pds = new PropertyDescriptor[] 
            {
                _encounterID,
                _patientDOB,
                _patientName,
            }; // end of new PropertyDescriptor[]
            return pds;
        } // end of try
        catch ( IntrospectionException ex ) {
            ex.printStackTrace();
            // A null result tells the JavaBeans Introspector to fall back to reflection to find
            // the properties.
            return null;
        } // end of catch
    }

    /**
     * This method returns an image object that can be used to
     * represent the bean in toolboxes, toolbars, etc.
     * <p>
     * Beans aren't required to provide icons and may return null from
     * this method.
     * <p>
     * There are four possible flavors of icons (16x16 color,
     * 32x32 color, 16x16 mono, 32x32 mono).
     *
     * @param  iconKind  The kind of icon requested.  This should be
     *    one of the constant values ICON_COLOR_16x16, ICON_COLOR_32x32,
     *    ICON_MONO_16x16, or ICON_MONO_32x32.
     * @return  An image object representing the requested icon.  May
     *    return null if no suitable icon is available.
     */
    public Image getIcon(int iconKind) {
        // Returns null for unknown kinds and for any kind whose filename field is still null.
        switch ( iconKind ) {
        case ICON_COLOR_16x16:
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
        case ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
        case ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
        case ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
    	default:
    		return null;
        }
    }

/**
 * Method used to forName classes exceptions are translated 
 * into <code>NoClassDefFoundError</code> thrown again
 */
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

 static Class hppPatientClass;
}
