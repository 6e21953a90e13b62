package com.garderen.portal.portlet.management.external;

/**
 * This is a typesafe list of the fields common to a *ListGenerator and collaborating Filters and Sorts...
 */
public final class PortletField {
    
    /**
     * The names are the keys the list generators compare. The lister lowercases incoming sort
     * names before comparing them with TITLE's name.
     */
    public static final PortletField TITLE = new PortletField("sort_by_title");
    public static final PortletField DESCRIPTION = new PortletField("sort_by_description");
    public static final PortletField CREATED_DATE = new PortletField("sort_by_creation_date");
    public static final PortletField KIND = new PortletField("Kind");
    public static final PortletField PORTLET_TYPE = new PortletField("PortletType");
    
    private String name;

    /**
     * Private, so these five constants are the only instances. Null names are rejected so that
     * equals and hashCode never hit null.
     */
    private PortletField(String name) {
        if (name == null)
            throw new NullPointerException("PortletField.PortletField(name=NULL){}");  
        
        this.name = name;
    }

    /**
     * @return the name of the field.
     */
    public String getName() {
        return name;
    }

    /** Determines if this PortletField instance is equal to the object being tested against.
     * @param objectToTest
     * @return true if this object is equal to the one sent for testing, false otherwise.
     */
    public boolean equals(Object objectToTest) {
        boolean equal=false;

        // Exact class match first, then the names are compared by value.
        if ((objectToTest==null) || (objectToTest.getClass() != (portletFieldClass == null ? portletFieldClass = classForName("com.garderen.portal.portlet.management.external.PortletField") : portletFieldClass )))
            equal=false;
        else {
            if (objectToTest == this)
                equal=true;
            else
                equal= name.equals(((PortletField)objectToTest).name);

        }

        return equal;
    }

    /** Returns the hashCode of this PortletField instance.
     */
    public int hashCode() {
     return name.hashCode();
    }

    /**
     * Filled lazily by the first equals call.
     */
    static Class portletFieldClass;
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 
}
