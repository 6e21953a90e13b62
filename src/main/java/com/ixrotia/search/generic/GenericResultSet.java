/*
 * Supplies an empty, single-page default implementation of ResultSet that subclasses override
 * piece by piece. Every typed field getter funnels through getString and converts its text with
 * StringUtils, so a subclass that only overrides getString gets the boolean and numeric
 * conversions as well. Result numbering is derived from getFirstResultNumber and getResultCount,
 * and getFormattedDate from getDate, so overriding those also changes the methods built on them.
 */
package com.ixrotia.search.generic;

import com.ixrotia.common.StringUtils;
import com.ixrotia.search.Query;
import com.ixrotia.search.ResultSet;
import com.garderen.portal.log.LogWrapper;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericResultSet implements ResultSet {

    public int getFirstResultNumber() {
        return 1;
    }

    /**
     * The last number is inclusive: with the defaults here, 1 + 0 - 1 gives 0, one below the first
     * number, which marks an empty range.
     */
    public int getLastResultNumber() {
        return getFirstResultNumber() + getResultCount() - 1;
    }

    public int getResultCount() {
        return 0;
    }

    public int getTotalResults() {
        return 0;
    }

    public boolean next() {
        return false;
    }
    
    public int getCurrentResultNumber() {
        return 1;
    }

    public String getTitle() {
        return null;
    }

    public String getSummary() {
        return null;
    }
    
    public int getRelevancy() {
        return 0;
    }
    
    public String getLink() {
        return null;
    }

    public Date getDate() {
        return null;
    }
    public String getSize() {
        return null;
    }
    public Query getNextResults() {
        return null;
    }

    public Query getPreviousResults() {
        return null;
    }

    public String getString(String field) {
        return null;
    }

    /**
     * Each typed getter passes the field's string, possibly null, to the matching StringUtils
     * conversion, so that conversion's handling of null or malformed text decides the result.
     */
    public boolean getBoolean(String field) {
        return StringUtils.getBoolean(getString(field));
    }

    public byte getByte(String field) {
        return StringUtils.getByte(getString(field));
    }

    public short getShort(String field) {
        return StringUtils.getShort(getString(field));
    }

    public int getInt(String field) {
        return StringUtils.getInt(getString(field));
    }

    public long getLong(String field) {
        return StringUtils.getLong(getString(field));
    }

    public float getFloat(String field) {
        return StringUtils.getFloat(getString(field));
    }

    public double getDouble(String field) {
        return StringUtils.getDouble(getString(field));
    }

    public BigDecimal getBigDecimal(String field, int scale) {
        return null;
    }

    public byte[] getBytes(String field) {
        return null;
    }

    public Date getDate(String field) {
        return null;
    }

    /**
     * Returns an empty string rather than null when there is no date; a new formatter is built on
     * each call, using the default locale and time zone.
     */
    public String getFormattedDate() {
    	Date date = this.getDate();
    	if(date == null) return "";
    	SimpleDateFormat formatter = new SimpleDateFormat("M/d/yy h:mm aa zzz");
    	return formatter.format(date);
    }
    
    public Time getTime(String field) {
        return null;
    }

    public Timestamp getTimestamp(String field) {
        return null;
    }

    static Class genericResultSetClass;
    /**
     * The class object is resolved once by name and cached in the static field before the logger
     * is built; loadClass turns a missing class into NoClassDefFoundError.
     */
    private static final LogWrapper LOG = new LogWrapper(genericResultSetClass == null ? (genericResultSetClass = loadClass("com.ixrotia.search.generic.GenericResultSet")) : genericResultSetClass, "com.ixrotia.search.generic");
    static Class loadClass(String className) {
	 try {
	     return Class.forName(className);
	   } catch (ClassNotFoundException ex) {
	     throw new NoClassDefFoundError(ex.getMessage());
        }
    }
	
}
