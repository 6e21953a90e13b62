package com.ixrotia.portalbeans;

import java.util.Date;

/**
 *  A <TT>ViewFilter</TT> is an object that encapsulates the definition necessary for a set of
 * elements in the Portal to be grouped.
 */
public interface ViewFilter {

    /**
     * Keywords plus a start and end date together define which elements are grouped.
     */
    String[] getKeywords();
    void setKeywords(String[] keywords);
    Date getStartDate();
    void setStartDate(Date date);
    Date getEndDate();
    void setEndDate(Date date);
    
}
