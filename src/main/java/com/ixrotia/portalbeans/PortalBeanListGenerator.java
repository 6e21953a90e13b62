/*
 * Extends ListGenerator for PortalBean lists. It adds sort keys for title, creation date and type,
 * and factory methods for filters on title-or-description text, on creation date, and on a custom
 * search field's alias and value.
 */
package com.ixrotia.portalbeans;

import com.ixrotia.common.listgenerator.ListGenerator;
import com.ixrotia.common.listgenerator.filter.Filter;

import java.util.Date;

public interface PortalBeanListGenerator extends ListGenerator
{   
    public static final String SORT_TITLE = "sort_by_title";
    
    public static final String SORT_CREATED_DATE = "sort_by_creation_date";
    
    public static final String SORT_TYPE_TITLE = "sort_by_type";
    
        
    
    
    public Filter getTitleOrDescriptionFilter( String filterString );    
    public Filter getCreatedDateFilter( Date date );    
    public Filter getCustomSearchFieldFilter(String searchfieldAlias, String searchfieldValue);    //Custom Search Fields
}
