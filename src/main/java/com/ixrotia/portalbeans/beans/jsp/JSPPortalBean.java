/*
 * Converts this obsolete bean into a JSPBean. The new bean receives this bean's state through
 * copyInto, and this bean's name becomes its JSP folder name, so its views resolve under
 * /beans/<name>/jsp/.
 */
package com.ixrotia.portalbeans.beans.jsp;

import com.ixrotia.portalbeans.ObsoletePortalBean;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.beans.jspbean.JSPBean;
import com.garderen.portal.log.LogWrapper;

public class JSPPortalBean extends ObsoletePortalBean {
	static final long serialVersionUID = 1;
	private static final LogWrapper LOG = new LogWrapper(JSPPortalBean.jSPPortalBeanClass == null? (JSPPortalBean.jSPPortalBeanClass = classForName("com.ixrotia.portalbeans.beans.jsp.JSPPortalBean")):JSPPortalBean.jSPPortalBeanClass, "com.ixrotia.portalbeans.beans.jsp");

	public PortalBean convertTo() {
		JSPBean result = new JSPBean();
		copyInto(result);
		result.setJSPDirName(getName());
		return result;
	}

   static Class jSPPortalBeanClass;
   /**
    * Resolves a class by name, turning ClassNotFoundException into NoClassDefFoundError.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
