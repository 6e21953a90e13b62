package com.nortafen.wso.profservices.reports.system.display;

import java.util.Collection;
import java.util.Date;

/**
 * <B>Provides</B> The interface for getting and creating data, after the formatting of the data
 * has been leveraged.
 * <B>Responsibility</B>To expose the basic APIS for retrieving data.  Data may be either,
 * data for exposing to a spreadsheet etc or xml.
 * <B>Assumes</B>Assumes that the implementor will create the data and format it/
 */
public interface SystemInfoI {

    /**
    * get the starting date of getting the bean data.
    * @return a date representing the starting time of the data collection
    */
    public Date getStartDate();
   
    /**
    * get the ending date of getting the bean data.
    * @return a date representing the ending time of the data collection
    */
    public Date getEndDate();
    /**
    * set Date
    * @param Date Date of the start data
    */
    public void setStartDate(Date d);

    /**
    * set ending date
    * @param Date Date of the end data
    */
    public void setEndDate(Date d);

    /**
     * @param Collection memory bean.
     */
    public void setMemoryBean(Collection memorybean);
    
    /**
     * @param Collection user bean.
     */
    public void setUserBean(Collection userbean);

   /**
    * @param Collection CPU bean.
    */
    public void setCPUBean(Collection cpubean);

   /**
    * Parameters into the charting service
    * @return parameters that are needed from callers
    */
    public String getMemoryParameters();

   /**
    * PREFORMATTED rows from the memory portion
    * @return formatted data
    */
    public String getMemoryRows();

   /**
    * Parameters into the charting service
    * @return parameters that are needed from callers
    */
    public String getUserParameters();

   /**
    * PREFORMATTED rows from the User portion
    * @return formatted data
    */
    public String getUserRows();

   /**
    * Parameters into the charting service
    * @return parameters that are needed from callers
    */
    public String getCPUParameters();

   /**
    * PREFORMATTED rows from the CPU portion
    * @return formatted data
    */
    public String getCPURows();

   /**
    * Set number of days back to grab data from
    * @param number of days back
    */
   public void setDaysback(int daysBack);

}
