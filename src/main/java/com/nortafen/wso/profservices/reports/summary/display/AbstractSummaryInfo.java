/*
 * Keeps a report's begin and end hour, date, month and year plus four bean collections in
 * protected fields that callers fill through setters. getModulePerfSubsets groups the
 * module-performance beans by module name, and stripTrailingComma trims one trailing comma from a
 * buffer.
 */
package com.nortafen.wso.profservices.reports.summary.display;

import com.nortafen.wso.profservices.reports.summary.data.SummaryModulePerfBean;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractSummaryInfo implements SummaryInfoI {
    protected int begHour;
    protected int begDate;
    protected int begMonth;
    protected int begYear;
    protected int endHour;
    protected int endDate;
    protected int endMonth;
    protected int endYear;
    protected String report_type = "Monthly";
    protected boolean spread = true;
    protected boolean graph = true;
    protected boolean all = true;
    
    protected Collection siBeans;
    protected Collection soBeans;
    protected Collection moBeans;
    protected Collection urBeans;
    protected Vector modules = new Vector();

    public void setBegHour(int val) {
        begHour = val;
    }
    public void setBegDate(int val) {
        begDate = val;
    }
    public void setBegMonth(int val) {
        begMonth = val;
    }
    public void setBegYear(int val) {
        begYear = val;
    }
    public void setEndHour(int val) {
        endHour = val;
    }
    public void setEndDate(int val) {
        endDate = val;
    }
    public void setEndMonth(int val) {
        endMonth = val;
    }
    public void setEndYear(int val) {
        endYear = val;
    }
    public void setSignInBean(Collection bean) {
        siBeans = bean;
    }
    public void setSignOutBean(Collection bean) {
        soBeans = bean;
    }
    public void setModulePerfBean(Collection bean) {
        moBeans = bean;
    }
    public void setUserRoleBean(Collection bean) {
        urBeans = bean;
    }

    public Hashtable getModulePerfSubsets() {
        Hashtable hash = new Hashtable();
        // setModulePerfBean must run first, since a null moBeans makes toArray throw
        // NullPointerException; any element that is not a SummaryModulePerfBean throws
        // ClassCastException on the cast.
        Object[] beans = moBeans.toArray();
        for(int i=0; i<beans.length; i++) {
            SummaryModulePerfBean mopb = (SummaryModulePerfBean)beans[i];
            String module = mopb.getModule();
            // Each module's Vector keeps collection order, so beans for modules A, B, A give
            // {A=[first, third], B=[second]}. Hashtable rejects null keys, so a bean with a null
            // module throws NullPointerException here.
            if (hash.containsKey(module)) {
                Vector v = (Vector) hash.get(module);
                v.add(mopb);
            } else {
                Vector v = new Vector();
                v.add(mopb);
                hash.put(module, v);
            }
        }
        return hash;
    }

    // strip off the last comma in the buffer if it has one
    public StringBuffer stripTrailingComma(StringBuffer buffer) {
        // The length check avoids charAt(-1) on an empty buffer. Only one comma goes, so "a,b,,"
        // becomes "a,b,", and the buffer is changed in place as well as returned.
        if (buffer.length() > 0 && buffer.charAt(buffer.length()-1) == ',') 
            buffer = buffer.deleteCharAt(buffer.length()-1);
        return buffer;
    }
}
