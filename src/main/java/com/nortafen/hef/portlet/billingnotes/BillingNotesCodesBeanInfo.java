/*
 * Describes the BillingNotesCodes bean to java.beans introspection. It declares three properties,
 * each bound to explicitly named accessor methods and given a display label. It also supplies
 * icons loaded from optional filename fields.
 */
package com.nortafen.hef.portlet.billingnotes;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for the BillingNotesCodes bean.
 */
public class BillingNotesCodesBeanInfo extends SimpleBeanInfo {

   Class beanClass = BillingNotesCodes.class;

   String iconColor16x16Filename;

   String iconColor32x32Filename;

   String iconMono16x16Filename;

   String iconMono32x32Filename;

   public BillingNotesCodesBeanInfo() {
   }

   public PropertyDescriptor[] getPropertyDescriptors() {
      try {
         PropertyDescriptor _serviceDate = new PropertyDescriptor("serviceDate", beanClass, "getServiceDate",
                                                                  "setServiceDate");
         _serviceDate.setDisplayName("Service Date");

         // The property is published as serviceProvider but is read and written through getOwner
         // and setOwner, so renaming those methods breaks this descriptor.
         PropertyDescriptor _owner = new PropertyDescriptor("serviceProvider", beanClass, "getOwner", "setOwner");
         _owner.setDisplayName("Service Provider");

         PropertyDescriptor _referringPhysician = new PropertyDescriptor("referringDoctor", beanClass,
                                                                         "getReferringDoctor", "setReferringDoctor");
         _referringPhysician.setDisplayName("Referring MD");

         return new PropertyDescriptor[] {_serviceDate, _owner, _referringPhysician};
      }
      catch (IntrospectionException ex) {
         // A missing or mismatched getter or setter on BillingNotesCodes raises
         // IntrospectionException. Returning null then tells the Introspector to fall back to
         // automatic analysis, so the display names set above are lost.
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Each icon kind maps to its own filename field. A null filename or an unrecognised kind yields
    * null, which means no icon.
    */
   public Image getIcon(int iconKind) {
      switch (iconKind) {
         case BeanInfo.ICON_COLOR_16x16:
            // loadImage from SimpleBeanInfo resolves the name as a resource relative to this
            // class.
            return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
         case BeanInfo.ICON_COLOR_32x32:
            return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
         case BeanInfo.ICON_MONO_16x16:
            return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
         case BeanInfo.ICON_MONO_32x32:
            return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
         default:
            return null;
      }
   }
}
