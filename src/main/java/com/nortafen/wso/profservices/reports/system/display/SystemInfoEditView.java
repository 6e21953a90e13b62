package com.nortafen.wso.profservices.reports.system.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.wso.profservices.reports.shared.EditView;

/**
 * @see com.ixrotia.portalbeans.PortalBeanView
 * This is the view invoked during the "edit" mode of the portal.  
 * This provides the ability to add or remove properties from the jsp,
 * which is chosen via the session or via the PortalDesktop configuration
 * Provides data to the jsp, which allows the data to be exposed within 
 * the given jsp
*/
public class SystemInfoEditView extends EditView  {
  /**
   * Used when the folder has no daysBack property. This is the same default as in SystemInfoView
   * and SystemInfo.
   */
  private int daysBack = 6;
    /**
    * Constructor that gets passed the PortalPageContext for the view ID, context, etc...
    * @param PortalPageContext pageContext
    */
	public SystemInfoEditView(SystemControllerBean bean, PortalPageContext pageContext, String jspPage) {
		super(bean, pageContext, jspPage);
	}

	

	/**
     * Can implement some initial features of this view (such as the name of the jsp
     * to call for showing the view and no data exposure.  No method should throw
     * exceptions and not perform unnecessary or potentially expensive things such as
     * db calls.
     */
	public void pageStart()	{
		MetaStoreFolder folder = getFolder();		

		String temp = folder.getProperty("daysBack");
		if (temp!=null && !temp.trim().equals("") ) {
			// Parsed untrimmed, so a stored value with spaces or non-digits throws
			// NumberFormatException out of pageStart.
			this.daysBack = Integer.parseInt(temp);	
		}
		
		
		super.pageStart();
	}


	/**
	 * Build the options of the days back selector, marking the stored value as selected
	 */
	public String getDaysBackOption() {
		StringBuffer ret = new StringBuffer();	
		
		// Offers 4 to 10. A stored value outside that range matches no option, so the browser
		// shows 4 as chosen.
		for (int i=4; i<11; i++) {
			ret.append("<Option value=\""+i+"\" "+getSelectedDay(i)+">"+i+"</Option>");
		}
		return ret.toString();
	}

	private String getSelectedDay(int day) {
		if (day == this.daysBack) {
			return "selected";
		}
		return "";
	}
}
