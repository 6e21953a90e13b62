/*
 * Describes PersonalWorklistPatient to JavaBeans introspection, publishing followUpDate and note
 * as labelled properties and pulling in the superclass's bean info for inherited features; the
 * class is resolved once through the shared cachedClass.
 */
package com.nortafen.hef.portal.personalworklist;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PersonalWorklistPatientBeanInfo extends SimpleBeanInfo {
	/**
	 * A missing PersonalWorklistPatient class raises NoClassDefFoundError when this object is
	 * constructed.
	 */
	Class beanClass = (cachedClass == null ? (cachedClass = classForName("com.nortafen.hef.portal.personalworklist.PersonalWorklistPatient"))
			: cachedClass);
	
	String iconColor16x16Filename;
	
	String iconColor32x32Filename;
	
	String iconMono16x16Filename;
	
	String iconMono32x32Filename;
	
	/**
	 * If either getter/setter pair cannot be found, null is returned.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor _followUpDate = new PropertyDescriptor(
					"followUpDate", beanClass, "getFollowUpDate",
					"setFollowUpDate");
			_followUpDate.setDisplayName("Follow-Up Date");

			PropertyDescriptor _note = new PropertyDescriptor("note",
					beanClass, "getNote", "setNote");
			_note.setDisplayName("Notes");

			PropertyDescriptor[] pds = new PropertyDescriptor[] {
					_followUpDate, _note };
			return pds;
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Each icon kind yields null while its filename field is null, and unrecognised kinds also
	 * return null.
	 */
	public Image getIcon(int iconKind) {
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename)
					: null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename)
					: null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename)
					: null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename)
					: null;
		}
		return null;
	}
	
	/**
	 * Introspecting the superclass lets its properties appear alongside the two declared here; an
	 * introspection failure returns null instead of an array.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		Class superclass = beanClass.getSuperclass();
		try {
			return new BeanInfo[] { Introspector.getBeanInfo(superclass) };
		} catch (IntrospectionException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	static Class cachedClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
} // end of class PersonalWorklistPatientBeanInfo
