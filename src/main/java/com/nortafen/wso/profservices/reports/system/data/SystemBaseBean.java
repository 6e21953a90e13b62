package com.nortafen.wso.profservices.reports.system.data;

import java.util.Date;

/**
 * <B>Provides</B> Base implementation of the data for the system reports.
 *<B>Responsibility</B> Store & Expose needed data attributes
 *<B>Assumes</B>That this type will be extended.
 */

public class SystemBaseBean implements SystemBeanI {

	/** time*/
	Date date;
	
	/* usage may have several meanings depending on inheritance( cpu, mem, user) */
	String usage;
	
	/* type may have several meanings depending on inheritance( cpu, mem, user) */
	String type;
	
	/* comment may have several meanings depending on inheritance( cpu, mem, user) */
	String comment;

    /**
    * get the time of the data
    * @return a date representing the time of the data
    */
	public Date getTime() {
		return this.date;
	}

    /**
    * set Date
    * @param Date Date of the data
    */
    public void setTime(Date d) {
    	this.date = d;
    }

    /**
     * @return usage
     */
	public String getUsage() {
		return this.usage;
	}

    /**
     * @param usage usage.
     */
    public void setUsage(String usage) {
    	this.usage = usage;
    }

    /**
     * @return type
     */
	public String getType() {
		return this.type;
	}

    /**
     * @param type type.
     */
    public void setType(String type) {
    	this.type = type;
    }

    /**
     * @return comment
     */
	public String getComment() {
		return this.comment;
	}

    /**
     * @param comment comment.
     */
    public void setComment(String comment) {
    	this.comment = comment;
    }

    /**
     * allows sorting on time
     * @param o SystemBaseBean object to compare with
     * @return int with less than 0 saying the time less , 0 saying equal, more says greater than 
     */
	public int compareTo(Object o) {
		// Orders by time alone. Usage, type and comment are ignored, so two beans with the same
		// time compare as 0. Both times must be non-null. A null argument fails the instanceof
		// test and then throws NullPointerException from getClass(), not ClassCastException.
		if (o instanceof SystemBaseBean) {
			SystemBaseBean s = (SystemBaseBean)o;
			// If the time is neither before nor after the other, the two instants are equal to the
			// millisecond.
			if (getTime().before(s.getTime())) {
				return -1;
			} else {
				if (getTime().after(s.getTime())) {
					return 1;
				} else {
					return 0;
				}
			}
		} else {
			throw new ClassCastException("Object "+o.getClass().getName()+ " is not comparable with "+ this.getClass().getName()); 
		}
	}
	

}
