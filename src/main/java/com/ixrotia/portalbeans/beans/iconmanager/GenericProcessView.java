/*
 * Processes a submission from the icon manager's manage screen, then sends the browser back to
 * that screen. pageStart reads the action field, changes icon settings through Icons.admin, and
 * stores the mime type to show next in the mimeType field. serviceHTML then redirects to the
 * manage screen with that mime type, so pageStart must run first or the redirect carries
 * "default".
 */
package com.ixrotia.portalbeans.beans.iconmanager;

import com.ixrotia.common.Icons;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalBean;
import com.ixrotia.portalbeans.PortalPageContext;
import com.garderen.portal.log.LogWrapper;

import java.io.IOException;
import java.util.Hashtable;

public class GenericProcessView extends GenericBeanView {
	
   /**
    * The logger's class is looked up by name once and cached in genericProcessViewClass.
    */
   private static final LogWrapper LOG = new LogWrapper
	   (GenericProcessView.genericProcessViewClass == null? (GenericProcessView.genericProcessViewClass = classForName("com.ixrotia.portalbeans.beans.iconmanager.GenericProcessView")):GenericProcessView.genericProcessViewClass, "com.ixrotia.portalbeans.beans.iconmanager");

	/**
	 * The mime type that is then sent back as the request of a redirect.
	 * The redirection is to the main generic page.
	 */
	private String mimeType = "default";

	/**
	 * Create an instance of this view
	 */
	public GenericProcessView(PortalBean bean, PortalPageContext page_context) {
		super(bean, page_context);
	}


	public void pageStart() {

		String thisaction = request(IconManagerBean.FIELD_ACTION);
		// A move or an empty action changes no icons; it only carries the chosen mime type
		// through, falling back to "default" when none was sent.
		if (thisaction.equals(IconManagerBean.FIELD_ACTION_MOVE) || thisaction.length() == 0) {
			mimeType = request(IconManagerBean.FIELD_MIMETYPE, "default");
		} else if (thisaction.equals(IconManagerBean.FIELD_ACTION_UPDATE)) {
			mimeType = request(IconManagerBean.FIELD_MIMETYPE);
			// An update that arrives without a mime type changes no icons and returns to the
			// default entry.
			if (mimeType == null || mimeType.length() <= 0) {
				mimeType = "default";
			} else {
				String smallIconName = request(IconManagerBean.FIELD_SMALL_ICON);
				String largeIconName = request(IconManagerBean.FIELD_LARGE_ICON);
				Icons.admin.setSmallIcon(mimeType, smallIconName, false);
				Icons.admin.setLargeIcon(mimeType, largeIconName, true);
			}
		} else if (thisaction.equals(IconManagerBean.FIELD_ACTION_CREATE)) {
			// A create shows the new name as the mime type after the redirect; a type that is
			// already known is not added a second time.
			mimeType = request(IconManagerBean.FIELD_NEW_NAME);
			if (mimeType == null || mimeType.length() <= 0) {
				// no new name given: fall back to the current mime type
				mimeType = request(IconManagerBean.FIELD_MIMETYPE);
				if (mimeType == null || mimeType.length() == 0) {
					mimeType = "default";
				}
			} else {
				if (!Icons.admin.isKnownMimeType(mimeType)) {
					Icons.admin.addIcon(mimeType, true);
				}
			}
		}

	}

	public void serviceHTML() {
		try {
			Hashtable ht = new Hashtable();
			ht.put(IconManagerBean.FIELD_MIMETYPE, mimeType);
			// The mime type travels as a parameter of the manage screen URL; if sending the
			// redirect fails, an error message is written into the page instead.
			getPortalPageContext().sendRedirect(getBean().getFullViewURL(IconManagerBean.SCREEN_MANAGE, ht));
		} catch (IOException ioe) {
			LOG.error(ioe);
			println("<p><b>Error: Re-direct to generic page failed.</b></p>");
			println("<p>Please attempt to navigate back to the administrtion pages.</p>");
		}
	}

   static Class genericProcessViewClass;
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
