/*
 * Describes BillingNotesPatient to bean introspection. It exposes two properties, patient
 * birthdate and patient name, with readable display names, and loads icons from the filename
 * fields when they are set.
 */
package com.nortafen.hef.portlet.billingnotes;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BillingNotesPatientBeanInfo extends SimpleBeanInfo {

   /**
    * Resolved once per class through the static cache. A missing class raises NoClassDefFoundError
    * when an instance is created.
    */
   Class beanClass = billingNotesPatientClass == null ? (billingNotesPatientClass = classForName("com.nortafen.hef.portlet.billingnotes.BillingNotesPatient")) : billingNotesPatientClass;
   //the names of icon files
   String iconColor16x16Filename;
   String iconColor32x32Filename; 
   String iconMono16x16Filename;
   String iconMono32x32Filename;
   static Class billingNotesPatientClass;

   //implement getPropertyDescriptors
   public PropertyDescriptor[] getPropertyDescriptors() {
   
      try {
         // Each descriptor requires the named getter and setter to exist on the bean class;
         // otherwise IntrospectionException is thrown.
         PropertyDescriptor _patientDOB = new PropertyDescriptor ( "patientDOB", beanClass,  "getPatientDOB",  "setPatientDOB" );
		 _patientDOB.setDisplayName ( "Patient Birthdate" );
         PropertyDescriptor _patientName = new PropertyDescriptor ( "patientName", beanClass,  "getPatientName",  "setPatientName" );
        _patientName.setDisplayName ( "Patient Name" );
         PropertyDescriptor pds[] = { _patientDOB, _patientName};
         return pds;
      }
      catch(IntrospectionException ex) {
         // On failure the stack trace is printed and null is returned, which introspection treats
         // as having no explicit descriptors.
         ex.printStackTrace();
         return null;
      }
   }

   //implement getIcon
   public Image getIcon(int iconKind) {
      // Returns null for any kind whose filename field is null, and for any unlisted kind.
      switch ( iconKind ) {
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
    * Wraps the lookup failure in an Error so it can be used in a field initializer.
    */
   static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
   }

}
