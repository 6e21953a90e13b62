/*
 * Backs the edit page where a user picks the modules for the summary report, keeping a list of
 * modules in use and a list of modules still available. pageStart loads all modules, reads the
 * saved comma-separated selection from the folder and removes those names from the available list.
 * addModule and removeModule move names between the lists, and the option methods render them as
 * HTML options.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.hef.util.HEFStringUtils;
import com.nortafen.wso.profservices.reports.shared.EditView;
import com.nortafen.wso.profservices.reports.utils.Constants;
import com.nortafen.wso.profservices.reports.utils.DailyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.HourlyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.MonthlyReportBeanJDBCHandler;
import com.nortafen.wso.profservices.reports.utils.ReportBeanJDBCHandlerI;
import com.nortafen.wso.profservices.reports.utils.WeeklyReportBeanJDBCHandler;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Edit view that lets the user choose which modules the summary report uses
 */
public class SummaryInfoEditView extends EditView 
{
	
	/**
	 * Stays null until pageStart runs, since the constructor does not set it.
	 */
	private Vector modulesUsed;
	private Vector modulesAvail;
	 
	/**
	 * Construct the View and set the JSP to use
	 */
	public SummaryInfoEditView(SummaryControllerBean bean, PortalPageContext pageContext, String jspPage) 
	{
		super(bean, pageContext, jspPage);
	}

	public void pageStart()
	{
		
		ReportBeanJDBCHandlerI handl = getJDBCHandler(null);
		handl = handl.getReportBeanJDBCHandlerInterface(Constants.REPORT_JNDI_NAME);
		
		// A null type makes getJDBCHandler build the monthly handler, which is then asked for the
		// handler under the report JNDI name.
		modulesAvail = new Vector(handl.loadAvailModules());
		modulesUsed = new Vector();
		
		final MetaStoreFolder folder = getFolder();
		
		// Move a module list still kept as a folder property into a document
		String use = 
		folder.getProperty("modules");
		// The property is deleted once copied, so the document is the only source read below.
		if (!use.equals(""))
		{
			folder.deleteProperty("modules");
			folder.createDocument("modules").setContents(use);
		}
		use = folder.getDocument("modules", true).getText();
		if(!(use == null || use.equals("")))
		{
			modulesUsed = new Vector();
			// StringTokenizer skips empty tokens, so "a,,b" gives the two modules a and b.
			final StringTokenizer st = new StringTokenizer(use, ",");
			while(st.hasMoreTokens())
				modulesUsed.add(st.nextToken());
		}
		
		
		modulesAvail.removeAll(modulesUsed);
		
		
		super.pageStart();
	}
	
	
	public void addModule(String module)
	{
	modulesUsed.add(module);
	modulesAvail.remove(module);
	}
	
	/**
	 * Vector.remove drops only the first match, but the name is always added to the available
	 * list.
	 */
	public void removeModule(String module)
	{
	modulesUsed.remove(module);
	modulesAvail.add(module);
	}
	
	public String getUsedOptions()
	{
		StringBuffer ret = new StringBuffer();
		// Each option tag is left unclosed and followed by a space.
		for(int i = 0; i<modulesUsed.size(); i++)
			ret = ret.append("<option value=\"" + HEFStringUtils.escapeForXML((String)modulesUsed.get(i))+"\">" + HEFStringUtils.escapeForXML((String)modulesUsed.get(i)) + " ");
		return ret.toString();
	}
	
	public String getAvailOptions()
	{
		
		StringBuffer ret = new StringBuffer();
		for(int i = 0; i<modulesAvail.size(); i++)
			ret = ret.append("<option value=\"" + (String)modulesAvail.get(i)+"\">" + (String)modulesAvail.get(i) + " ");
		return ret.toString();
	}
	
private ReportBeanJDBCHandlerI getJDBCHandler(String type)
{
	 ReportBeanJDBCHandlerI rbhi = null;
	
	 	try{
			 // Null or any other type selects the monthly handler; if construction throws, null is
			 // returned.
			 if(type != null && type.equals("Weekly"))
					rbhi = new WeeklyReportBeanJDBCHandler();
				else if(type != null && type.equals("Daily"))
					rbhi = new DailyReportBeanJDBCHandler();
				else if(type !=null && type.equals("Hourly"))
					rbhi = new HourlyReportBeanJDBCHandler();
				else
					rbhi = new MonthlyReportBeanJDBCHandler();
		 }catch(Exception ex){
		 	ex.printStackTrace();
		 }
	return rbhi;	
	}
}
