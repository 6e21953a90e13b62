package com.nortafen.wso.profservices.reports.system.data;

import java.util.Date;

/**
 * <B>Provides</B> Operations needed to get the system information in basic format 
 *<B>Responsibility</B>Get the data in the given format and sort.
 *<B>Assumes</B> Implementor will do the work for parsing result sets from JDBC/Native(or any other )
 * and give back a collection of objects
 */
public interface SystemBeanI extends Comparable {

    /**
    * get the time 
    * @return Date of type specified in the interfaces
    */
	public Date getTime();

    /**
    * set Date
    * @param Date Date of the data
    */
    public void setTime(Date d);

    /**
     * @return usage
     */
	public String getUsage();

    /**
     * @param usage usage.
     */
    public void setUsage(String usage);

    /**
     * @return type
     */
	public String getType();

    /**
     * @param type type.
     */
    public void setType(String type);

    /**
     * @return comment
     */
	public String getComment();

    /**
     * @param comment comment.
     */
    public void setComment(String comment);

    /**
     * @param o Object to compare by
     * @return int with less than 0 saying the time less , 0 saying equal, more says greater than 
     */
	public int compareTo(Object o);
	
}
