package com.nortafen.wso.profservices.reports.system.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.GenericBeanView;
import com.ixrotia.portalbeans.PortalPageContext;

import java.io.IOException;

/**
 * <B>Provides</B>Basic handling of errors, exceptions and processing of requests
 * from the system infomration when in edit mode.  This allows the graph type, spread selection
 * and associated metadata to be persisted.
 * <B>Responsibility</B> Set relevantpieces of the jdbc and relevant pieces of information
 * <B>Assumes</B> Assumes that the implementor will do quite a bit of validation of the fields,
 * however, when exceptions and messages are allowed to be displayed, display the error and let the user
 * continue gracefully.
 */
public class SystemInfoProcessEditView extends GenericBeanView {
private int daysBack = 6;

   /**
    * Constructor taking bean, etc.
	  */
	public SystemInfoProcessEditView(SystemControllerBean bean, PortalPageContext pageContext) {
		super(bean, pageContext);
	}

   /**
	  * Stores the submitted edit settings (graph, spread, graph type, days back)
	  * in the folder properties and in the session.
	  * Called by PortalPage.
    *
    */
   public void pageStart()	{
		// Each setting is written only when it is present in the request, so an absent one keeps
		// its stored folder value. It goes both to the folder property and to the session under
		// the same key.
		String graph = request("showgraph");
		if (graph!=null) {
				MetaStoreFolder folder = getFolder();		
				folder.setProperty("showgraph", graph);
				putSessionValue("showgraph",graph);
		}
		 graph = request("showspread");
		if (graph!=null) {
				MetaStoreFolder folder = getFolder();		
				folder.setProperty("showspread", graph);
				putSessionValue("showspread",graph);
		}
		graph = request("graph_type");
		if (graph!=null) {
				MetaStoreFolder folder = getFolder();		
				folder.setProperty("graph_type", graph);
				putSessionValue("graph_type",graph);
		}

		graph = request("daysBack");
		// daysBack also skips blank values. It is stored as sent, and the views later parse it
		// with Integer.parseInt, which throws on non-digits.
		if (graph!=null &&!graph.trim().equals("") ) {
				MetaStoreFolder folder = getFolder();		
				folder.setProperty("daysBack", graph);
				putSessionValue("daysBack",graph);
		}


	}

   /**
	  * Redirect the browser back to the portal view
	  * Called by PortalPage.
    *
    */

	public void serviceHTML() {
				try {		
						// Shows the report view after saving. On IOException the message is only
						// printed and no redirect is sent.
						getPortalPageContext().sendRedirect(getBean().getFullViewURL("MY_PORTAL_VIEW"));
				} catch (IOException e) { 
					println("Problem Redirecting to PORTAL_VIEW "+e.getMessage());
			}
	}

}
