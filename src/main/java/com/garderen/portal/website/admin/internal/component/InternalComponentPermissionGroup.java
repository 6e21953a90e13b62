/*
 * Read-only group that pairs an ID, a translatable title and a weight with a list of components.
 * The constructor rejects a null id, title or component list, but the weight is not range-checked.
 */
package com.garderen.portal.website.admin.internal.component;

import com.ixrotia.i18n.format.Formattable;
import com.garderen.portal.website.admin.external.component.ComponentPermissionGroup;

import java.util.List;

public class InternalComponentPermissionGroup implements ComponentPermissionGroup
{
    private String id;
    private Formattable title;
    private float weight;
    private List components;
    
    protected InternalComponentPermissionGroup(String id, Formattable title, float weight, List components)
    {
        if(id == null || title == null || components == null)
        {
            throw new IllegalArgumentException("id, title, and components parameters must be non-null");
        }
        
        this.id = id;
        this.title = title;
        this.weight = weight;
        // The list is stored as given, so later changes to the caller's list show through
        // getComponents.
        this.components = components;
    }
    
    public String getID()
    {
        return id;
    }
    
    public Formattable getTitle()
    {
        return title;
    }
    
    public float getWeight()
    {
        return weight;
    }
    
    public List getComponents()
    {
        return components;
    }
}
