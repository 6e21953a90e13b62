/*
 * Mutable holder for one usage bucket. Event, module, year, month, day and hour identify the
 * bucket, count and totalTime accumulate into it, and mode tells LogSummary whether to insert (1)
 * or update (0) the row.
 */
package com.nortafen.wso.profservices.reports.usage.data;

public class MonthlyLogRec
{
    String Event;
    String Module;
    int year;
    int month;
    int date;
    int hour;
    int count;
    long totalTime;
    /**
     * Hour and date hold -1 when the granularity does not use them.
     */
    int mode;

    public int getMode() {
	return mode;
    }
    public void setMode(int mode) {
	this.mode = mode;
    }
    public String getEvent() {
	return Event;
    }
    public void setEvent(String event) {
	// Copies into a new String, so a null argument throws NullPointerException.
	this.Event = new String(event);
    }
    public String getModule() {
	return Module;
    }
    public void setModule(String module) {
	this.Module = new String(module);
    }
    public int getYear() {
	return year;
    }
    public void setYear(int year) {
	this.year = year;
    }
    public int getMonth() {
	return month;
    }
    public void setMonth(int month) {
	this.month = month;
    }
    public int getDate() {
    	return date;
    }
    public void setDate(int date) {
    	this.date = date;
    }
    public int getHour() {
    	return hour;
    }
    public void setHour(int hour) {
    	this.hour = hour;
    }    
    public int getCount() {
	return count;
    }
    public void setCount(int count) {
	this.count = count;
    }
    public long getTotalTime() {
	return totalTime;
    }
    public void setTotalTime(long totalTime) {
	this.totalTime = totalTime;
    }
}
