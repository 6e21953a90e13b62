package com.nortafen.wso.profservices.reports.system.display;

import com.ixrotia.metastore.MetaStoreFolder;
import com.ixrotia.portalbeans.PortalPageContext;
import com.nortafen.wso.profservices.reports.shared.AbstractInfoView;
import com.nortafen.wso.profservices.reports.shared.InfoViewI;
import com.nortafen.wso.profservices.reports.system.data.SystemBaseBean;
import com.nortafen.wso.profservices.reports.utils.SystemReportJDBCHandler;

import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * <B>Responsibilty</B> Exposes and encodes user,memory,cpu usage information to the
 * portal, in a format readable by the average person( by use of a graph primarily)
 * <B>Assumes</b>Implementor will do the formatting of data and parsing of data
 */
public class SystemInfoView extends AbstractInfoView implements InfoViewI {

	private SystemInfo si;
	private  Date s_date;
	private Date e_date;
    /**
     * Used when the folder has no daysBack property. It is passed to SystemInfo to limit the table
     * rows.
     */
    private int daysBack = 6;
	private Collection memBean;
    private Collection cpuBean;
    private Collection userBean;


   /**
    * Constructor that gets passed the PortalPageContext for the view ID, context, etc...
	  */
	public SystemInfoView(SystemControllerBean bean, PortalPageContext pageContext, String jspPage) {
		super(bean, pageContext, jspPage);
	}

	/**
     * Reads the days back setting, takes the selected date range and
     * loads the report data for it.
     */
	public void pageStart()	{
		MetaStoreFolder folder = getFolder();		
		String temp = folder.getProperty("daysBack");
		if (temp!=null && !temp.trim().equals("") ) {
            // Parsed untrimmed, so non-digits throw NumberFormatException out of pageStart.
            this.daysBack = Integer.parseInt(temp);	
		}
		
		super.pageStart();
		// The date range is read only after super.pageStart() has run.
		this.s_date = getStartDate();
		this.e_date = getEndDate();
		// si must exist and carry daysBack before createBeans hands it the collections.
		this.si = new SystemInfo();
        si.setDaysback(this.daysBack);
        createBeans();
	}

    /**
     * Method used for streaming the raw binary data to the
     * calling web browser.
     * @param response HttpServletResponse
     */
    public void drawCPUGraph(HttpServletResponse response){
        	// Needs pageStart to have run first, because before that cpuBean is null. Usage
        	// strings must be blank or numeric, and a null one throws NullPointerException.
        	Object[] bean = this.cpuBean.toArray();    
			double[] xchartdate = new double[bean.length];
			double[] ychartdate = new double[bean.length];
				for (int i =0; i <bean.length; i++) {
					SystemBaseBean sbb = (SystemBaseBean)bean[i];
				    double usage = 0;
					if (!sbb.getUsage().trim().equals("")) {
						usage = Double.parseDouble(sbb.getUsage());
					 }
					
					ychartdate[i] = usage;
					// X values are epoch milliseconds. As doubles they stay exact, being far below
					// 2^53.
					xchartdate[i] = sbb.getTime().getTime();
				}
	        drawLineGraph(xchartdate, ychartdate, "CPU Usage", "Date", "%", response);
    }

    /**
     * Method used for streaming the raw binary data to the
     * calling web browser.
     * @param response HttpServletResponse
     */
    public void drawMemGraph(HttpServletResponse response){
        	Object[] bean = this.memBean.toArray();    
			double[] xchartdate = new double[bean.length];
			double[] ychartdate = new double[bean.length];
				for (int i =0; i <bean.length; i++) {
					SystemBaseBean sbb = (SystemBaseBean)bean[i];
				    double usage = 0;
					if (!sbb.getUsage().trim().equals("")) {
						usage = Double.parseDouble(sbb.getUsage());
					 }
						// Floating division, so 3000000 bytes plots as about 2.86 MB while the
						// table and chart parameters show 2.
						double usage_in_mb = usage/1024.0/1024.0;
					
					ychartdate[i] = usage_in_mb;
					xchartdate[i] = sbb.getTime().getTime();
				}
	        drawLineGraph(xchartdate, ychartdate, "Memory Usage", "Date", "MB", response);
    }

    /**
     * Method used for streaming the raw binary data to the
     * calling web browser.
    * @param response HttpServletResponse
     */
	public void drawConcurrentUsersGraph(HttpServletResponse response){
        	Object[] bean = this.userBean.toArray();    
			double[] xchartdate = new double[bean.length];
			double[] ychartdate = new double[bean.length];
				for (int i =0; i <bean.length; i++) {
					SystemBaseBean sbb = (SystemBaseBean)bean[i];
				    double usage = 0;
					if (!sbb.getUsage().trim().equals("")) {
						usage = Double.parseDouble(sbb.getUsage());
					 }
					
					ychartdate[i] = usage;
					xchartdate[i] = sbb.getTime().getTime();
				}
	        drawLineGraph(xchartdate, ychartdate, "Concurrent Users", "Date", "Number of users", response);
    }

    /**
     * A chart's request (/binary/module/<uid>/MY_PORTAL_VIEW/?graph=cpu, memory or users, as view.jsp
     * writes it) gets that chart as a GIF; any other request gets the view's JSP.
     */
    public void serviceHTML() {
        String graph = getPortalPageContext().getRequest().getParameter("graph");
        HttpServletResponse response = getPortalPageContext().getResponse();
        if ("cpu".equals(graph))
            drawCPUGraph(response);
        else if ("memory".equals(graph))
            drawMemGraph(response);
        else if ("users".equals(graph))
            drawConcurrentUsersGraph(response);
        else
            super.serviceHTML();
    }

    /**
     * Get the rows that represent the concurrent users data.
     * @return string representing rows of data from the view perspective
     */
	public String getUserRows() {
		return si.getUserRows();			
	}

    /**
     * Get the parameters that has been allowed to get passed into the 
     * chart service
     * @return formatted html representing the parameters
     */
	public String getUserParameters() {
		return si.getUserParameters();			
	}

    /**
     * Get the rows that represent the processor usage.  This is data that is not
     * graphed for easy user viewing/manipulation.
     * @return string representing rows of data from the view perspective
     */
    public String getCPURows() {
		return si.getCPURows();			
    }

   /**
     * Get the parameters that has been allowed to get passed into the 
     * chart service
    * @return formated html representing the parameters
    */
	public String getCPUParameters() {
		return si.getCPUParameters();			
	}

  /**
    * Get the rows that represent the memory data.  This is data that is not
    * graphed for easy user viewing/manipulation.
    * @return string representing rows of data from the view perspective
    **/
    public String getMemRows() {
		return si.getMemoryRows();			
    }

    /**
    * Get the parameters that has been allowed to get passed into the 
    * chart service
    * @return formated html representing the parameters
    */
	public String getMemParameters() {
		return si.getMemoryParameters();			
	}

  /**
    * Get the range of time specified to retrieve data with.
    * specified in forms, time is to the minute
    * @return user specified time range
    */
  public String getTimeRange(String frmName) {
		StringBuffer s = new StringBuffer();
		s.append("Starting :&nbsp;&nbsp;");
		s.append(getBegMonthOption(frmName)+"\n");
		s.append(getBegDateOption(frmName)+"\n");
		s.append(getBegYearOption(frmName)+"\n");
		s.append(getBegHourOption(frmName)+"\n");
		s.append(":"+getBegMinuteOption(frmName)+"\n");
		s.append("&nbsp;&nbsp;Ending:&nbsp;&nbsp;");
		s.append(getEndMonthOption(frmName)+"\n");
		s.append(getEndDateOption(frmName)+"\n");
		s.append(getEndYearOption(frmName)+"\n");
		s.append(getEndHourOption(frmName)+"\n");
		s.append(":"+getEndMinuteOption(frmName)+"\n");
		
		return s.toString();
	}

    /**
     * Loads the CPU, memory and user collections for the date range
     * and hands them to the formatter.
     */
    public void createBeans() {
    	System.out.println("before ..............");
		// s_date and e_date must be non-null, or toString() throws here.
		System.out.println("start date = "+this.s_date.toString());
		System.out.println("ending date = "+this.e_date.toString());
		
		// This method takes index 0 as CPU, 1 as memory and 2 as users. The assignments below
		// depend on that order.
		Collection[] beans = SystemReportJDBCHandler.getResults(this.s_date, this.e_date);
		System.out.println("after ..............");

		// Each collection goes both to si, for table rows and chart parameters, and to this view,
		// for the draw methods.
		si.setCPUBean(beans[0]);
		this.cpuBean = beans[0];
		System.out.println("set bean 0 ..............");
		si.setMemoryBean(beans[1]);
		this.memBean = beans[1];
		System.out.println("set bean 1 ..............");
		si.setUserBean(beans[2]);
		this.userBean = beans[2];
		System.out.println("set bean 2 ..............");
	
    }
		
}
