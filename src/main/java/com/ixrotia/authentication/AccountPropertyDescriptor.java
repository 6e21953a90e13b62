package com.ixrotia.authentication;

import com.garderen.portal.util.StringUtils;

/**
 * Describes one account property: its id, display text, value type, size limit and the datasource
 * field it maps to.
 */
public class AccountPropertyDescriptor {
    private String id, title, description, datasourceField;
    private Class dataType;
    private int maxSize = 0;
    
    /*
     * @param id the property id
     * @param title the human readable title of this property
     * @param description a human readable description of this property
     * @param dataType the data type for this property's value
     * @param maxSize for strings, the maximum number of characters the property value can hold
     */
    AccountPropertyDescriptor(String id, String title, String description, Class dataType, int maxSize, String datasourceField) {
        // A null or empty id is rejected, and an empty string also gets a NullPointerException.
        if (StringUtils.isEmpty(id))
            throw new NullPointerException("The following parameter is null: id");
        
        this.id = id;
        // A null data type defaults to String, and that lookup of a core class cannot fail.
        if (dataType != null)
            this.dataType = dataType;
        else {
            try {
                this.dataType = Class.forName("java.lang.String");
            }
            catch (ClassNotFoundException cnfExc) { }
        }
        this.maxSize = maxSize;
        // A null title or description becomes an empty string, so those getters never return null.
        // datasourceField may stay null.
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.datasourceField = datasourceField;
    }
    
    public String getID() {
        return id;
    }
    public Class getDataType() {
        return dataType;
    }
    public int getMaxSize() {
        return maxSize;
    }
    public String getTitle() {
        return title;
    }
    public String getDescription() {
        return description;
    }
    public String getDataSourceField() {
    	return datasourceField;
    }
}
