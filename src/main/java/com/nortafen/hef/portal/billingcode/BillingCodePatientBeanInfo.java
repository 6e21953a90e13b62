package com.nortafen.hef.portal.billingcode;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Exposes only patientDOB and patientName to bean introspection.
 */
public class BillingCodePatientBeanInfo extends java.beans.SimpleBeanInfo {

	/**
	 * The class is looked up once and cached in the static patientClass. If it cannot be found,
	 * classForName throws NoClassDefFoundError.
	 */
	Class beanClass = (patientClass == null ? 
			(patientClass = classForName("com.nortafen.hef.portal.billingcode.BillingCodePatient")) : patientClass);
	
	public BillingCodePatientBeanInfo() {

		super();

	}

	public PropertyDescriptor [] getPropertyDescriptors() {

		try {
			// Each descriptor requires both the getter and the setter to exist on the class, or
			// IntrospectionException is thrown.
			PropertyDescriptor _patientDOB = new PropertyDescriptor ( "patientDOB", beanClass, "getPatientDOB", "setPatientDOB" );
			_patientDOB.setDisplayName ( "Patient Birthdate" );
			PropertyDescriptor _patientName = new PropertyDescriptor ( "patientName", beanClass, "getPatientName", "setPatientName" );
			_patientName.setDisplayName ( "Patient Name" );

			PropertyDescriptor[] pds = new PropertyDescriptor[] {
				_patientDOB,				
				_patientName
			};
			return pds;
		} catch(IntrospectionException ex) {

			ex.printStackTrace();

			// Returning null here makes the Introspector fall back to reflection over all
			// properties.
			return null;

		}

	}

	/**
	 * This method returns an image object that can be used to
	 * represent the bean in toolboxes, toolbars, etc.   Icon images
	 * will typically be GIFs, but may in future include other formats.
	 * <p>
	 * Beans aren't required to provide icons and may return null from
	 * this method.
	 * <p>
	 * There are four possible flavors of icons (16x16 color,
	 * 32x32 color, 16x16 mono, 32x32 mono).  If a bean choses to only
	 * support a single icon we recommend supporting 16x16 color.
	 * <p>
	 * We recommend that icons have a "transparent" background
	 * so they can be rendered onto an existing background.
	 *
	 * @param  iconKind  The kind of icon requested.  This should be
	 *    one of the constant values ICON_COLOR_16x16, ICON_COLOR_32x32, 
	 *    ICON_MONO_16x16, or ICON_MONO_32x32.
	 * @return  An image object representing the requested icon.  May
	 *    return null if no suitable icon is available.
	 */
	public Image getIcon(int iconKind) {

		switch(iconKind) {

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

	/**
	 * These stay null unless assigned, in which case getIcon returns null for every kind.
	 */
	String iconColor16x16Filename;
	String iconColor32x32Filename;
	String iconMono16x16Filename;
	String iconMono32x32Filename;

	static Class patientClass;

	static Class classForName(String className){
		try{
			return Class.forName(className);
		}
		catch(ClassNotFoundException e){ throw new NoClassDefFoundError(e.getMessage()); }
	}
}
