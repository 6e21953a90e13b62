package com.nortafen.wso.profservices.reports.system.display;

import com.nortafen.wso.profservices.reports.system.data.SystemBaseBean;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

/**
 * <B>Provides</B>Basic formatting and converting data into format needed by the portal.
 * Interfaces the data to something the System data view will be using
 * <B>Responsibility</B> Manage the parameters within the system information action,
 * pass the collection of beans to the view formatters
 * For parameter information, reference the portal documentation
 */

public class SystemInfo implements SystemInfoI {

	Date s_date;
	Date e_date;
    Collection memBean;
    Collection cpuBean;
    Collection userBean;
    Collection bean;

	/* default number of days to show */
    int daysBack = 6;

    /**
    * get the starting date of getting the bean data.
    * @return a date representing the starting time of the data collection
    */
    public Date getStartDate(){
        return this.s_date;
    }
    
    /**
    * get the ending date of getting the bean data.
    * @return a date representing the ending time of the data collection
    */
    public Date getEndDate(){
        return this.e_date;
    }
    

    /**
    * set starting date
    * @param Date Date of the start data
    */
    public void setStartDate(Date d) {
        this.s_date = d;
    }

    /**
    * set ending date
    * @param Date Date of the end data
    */
    public void setEndDate(Date d) {
        this.e_date = d;
    }

    /**
     * @param Collection memory bean.
     */
    public void setMemoryBean(Collection memorybean) {
        this.memBean = memorybean;
    }

    /**
     * @param Collection user bean.
     */
    public void setUserBean(Collection userbean) {
        this.userBean = userbean;
    }

    /**
     * @param Collection CPU bean.
     */
    public void setCPUBean(Collection cpubean) {
        this.cpuBean = cpubean;
    }

    /**
     * returns parameter portion of chart service graph for memory
     * @return formatted data.
     */
	public String getMemoryParameters() {
		StringBuffer y  = new StringBuffer();
		StringBuffer x = new StringBuffer();
		StringBuffer xTitle = new StringBuffer();
        // memBean must be set before this call. Points follow the collection's iteration order,
        // and nothing here sorts them.
        Object[] beans = this.memBean.toArray();

		x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
		y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

		// Unlike x and y, this tag ends with its closing quote. The last step drops the final
		// character of every buffer, so this quote is removed and then added back.
		xTitle.append("<PARAM name=\"xAxisTitle\" value=\"Date\"");
		
		for (int i=0; i<beans.length; i++) {
			 SystemBaseBean sbb = (SystemBaseBean)beans[i];

				Date date = sbb.getTime();
				long usage = 0;
				// A blank usage counts as 0, and a null one throws NullPointerException. Only the
				// check trims, so the digits must have no surrounding spaces.
				if (!sbb.getUsage().trim().equals("")) {
					 usage = Long.parseLong(sbb.getUsage());
				}
				 // Whole megabytes by integer division, so 3000000 bytes gives 2.
				 long usage_in_mb = usage/1024/1024;
				 String dateStr = null;
				 // HH is the 24-hour clock.
				 SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

				 dateStr = formatter.format(date);
				 
	   		    y = y.append(usage_in_mb+"" + ",");
				// Only the first and last points get a date. Every other point adds a bare comma,
				// so the label list keeps one slot per value. Three beans give "d1,,d3," before
				// trimming.
				if (i == 0 || i==(beans.length-1)) {
		  		    x = x.append(dateStr+",");
				}
				else { 
					x = x.append(",");
				}
			 
		}
		// Drops the trailing comma of y and x. Two beans of 1048576 and 2097152 bytes give
		// VALUE="1,2". This expects at least one bean, so that the character dropped from y and x
		// is a comma.
		return y.substring(0,y.length()-1)+ "\"> "+ x.substring(0,x.length()-1)+"\"> "+ xTitle.substring(0,xTitle.length()-1)+"\"> ";
	}

    /**
     * returns rows of data for the memory portion.  
     * This code should be moved to a template in the reflection mechanism
     * @return formatted data.
     */
	public String getMemoryRows() {
		StringBuffer ret = new StringBuffer();
    	Object[] beans = this.memBean.toArray();
    	
    	// Rows show only the last daysBack beans. With 10 beans and daysBack 6 the rows start at
    	// index 4. With fewer than daysBack beans all are shown, and with daysBack 0 none are.
    	int end = beans.length;
    	int start = 0;
    	if (beans!=null && beans.length >= daysBack ) {
        	 start = (beans.length -daysBack);
    	}

		for (int i=start; i<end; i++) {
			 SystemBaseBean sbb = (SystemBaseBean)beans[i];
				String type = sbb.getType();
				Date date = sbb.getTime();
				long usage = 0;
				if (!sbb.getUsage().trim().equals("")) {
					 usage = Long.parseLong(sbb.getUsage());
					  // Rows show whole megabytes, the same truncation as the chart values.
					  usage = usage/1024/1024;
				}

				 String comment = sbb.getComment();

				 String dateStr = null;
				 SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

				 dateStr = formatter.format(date);

				 ret = ret.append("<TR> ");
				 // A null type or comment prints as the text null.
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+type+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dateStr+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+usage+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+comment+"</TD> ");
				 ret = ret.append("</TR> ");
		}
    	return ret.toString();
	}

    /**
     * returns parameter portion of chart service graph for various users
     * @return formatted data.
     */
	public String getUserParameters() {
		StringBuffer y  = new StringBuffer();
		StringBuffer x = new StringBuffer();
		StringBuffer xTitle = new StringBuffer();
        Object[] beans = this.userBean.toArray();

		x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
		y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

		xTitle.append("<PARAM name=\"xAxisTitle\" value=\"Date\"");
		
		for (int i=0; i<beans.length; i++) {
			 SystemBaseBean sbb = (SystemBaseBean)beans[i];

				Date date = sbb.getTime();
				int usage = 0;
				if (!sbb.getUsage().trim().equals("")) {
					 // User counts are trimmed before parsing and must fit in an int.
					 usage = Integer.parseInt(sbb.getUsage().trim());
				}
				 String dateStr = null;
				 SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

				 dateStr = formatter.format(date);
				 
	   		    y = y.append(usage +"" + ",");
				if (i == 0 || i==(beans.length-1)) {
		  		    x = x.append(dateStr+",");
				}
				else { 
					x = x.append(",");
				}
			 
		}
		return y.substring(0,y.length()-1)+ "\"> "+ x.substring(0,x.length()-1)+"\"> "+ xTitle.substring(0,xTitle.length()-1)+"\"> ";
	}

    /**
     * returns rows of data for various users.  
     * This code should be moved to a template in the reflection mechanism
     * @return formatted data.
     */
	public String getUserRows() {
		StringBuffer ret = new StringBuffer();
    	Object[] beans = this.userBean.toArray();
    	int end = beans.length;
    	int start = 0;
    	if (beans!=null && beans.length >= daysBack ) {
        	 start = (beans.length -daysBack);
    	}

		for (int i=start; i<end; i++) {
			 SystemBaseBean sbb = (SystemBaseBean)beans[i];
				String type = sbb.getType();
				Date date = sbb.getTime();
				int usage = 0;
				if (!sbb.getUsage().trim().equals("")) {
					 usage = Integer.parseInt(sbb.getUsage().trim());
				}

				 String comment = sbb.getComment();

				 String dateStr = null;
				 SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

				 dateStr = formatter.format(date);

				 ret = ret.append("<TR> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+type+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dateStr+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+usage+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+comment+"</TD> ");
				 ret = ret.append("</TR> ");
		}
    	return ret.toString();
		
	}

    /**
     * returns parameter portion of chart service graph for CPU usage statistics
     * @return formatted data.
     */
	public String getCPUParameters() {
		StringBuffer y  = new StringBuffer();
		StringBuffer x = new StringBuffer();
		StringBuffer xTitle = new StringBuffer();
        Object[] beans = this.cpuBean.toArray();
		x = x.append("<PARAM NAME=\"xAxisLabels\" VALUE=\"");
		y = y.append("<PARAM NAME=\"dataset0yValues\" VALUE=\"");

		xTitle.append("<PARAM name=\"xAxisTitle\" value=\"Date\"");

		
		for (int i=0; i<beans.length; i++) {
			 SystemBaseBean sbb = (SystemBaseBean)beans[i];
			    Date date = sbb.getTime();
				double usage = 0;
				if (!sbb.getUsage().trim().equals("")) {
					  // The usage is parsed as a float and then widened, so the printed value can
					  // carry float rounding: "12.3" appears as 12.300000190734863.
					  usage = Float.parseFloat(sbb.getUsage());
					  
				}
				 String dateStr = null;
				 SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

				 dateStr = formatter.format(date);
				 
	   		    y = y.append(usage+"" + ",");
				if (i == 0 || i==(beans.length-1)) {
		  		    x = x.append(dateStr+",");
				}
				else { 
					x = x.append(",");
				}
			 
		}
		return y.substring(0,y.length()-1)+ "\"> "+ x.substring(0,x.length()-1)+"\"> "+ xTitle.substring(0,xTitle.length()-1)+"\"> ";
		
	}

    /**
     * returns rows of data for the CPU portion.  
     * This code should be moved to a template in the reflection mechanism
     * @return formatted data.
     */
	public String getCPURows() {
		StringBuffer ret = new StringBuffer();
    	Object[] beans = this.cpuBean.toArray();
    
    	int end = beans.length;
    	int start = 0;
    	if (beans!=null && beans.length >= daysBack ) {
        	 start = (beans.length -daysBack);
    	}


		for (int i=start; i<end; i++) {
			 SystemBaseBean sbb = (SystemBaseBean)beans[i];
				String type = sbb.getType();
				Date date = sbb.getTime();
				double usage = 0;
				if (!sbb.getUsage().trim().equals("")) {
					 // Same float parsing as getCPUParameters, so the same rounding digits can
					 // show in the table.
					 usage = Float.parseFloat(sbb.getUsage());
				}

				 String comment = sbb.getComment();

				 String dateStr = null;
				 SimpleDateFormat formatter = new SimpleDateFormat ("MM.dd.yyyy 'at' HH:mm:ss");

				 dateStr = formatter.format(date);

				 ret = ret.append("<TR> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+type+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+dateStr+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+usage+"</TD> ");
				 ret = ret.append("<TD class=\"StyleClass\" ALIGN=LEFT>"+comment+"</TD> ");
				 ret = ret.append("</TR> ");
		}
    	return ret.toString();
	}

	/**
	 * Set the number of most recent rows to show in the row listings
	 * @param back number of rows
	 */
	public void setDaysback(int back) {
		this.daysBack = back;
	}

}
