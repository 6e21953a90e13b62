package com.ixrotia.entity;

/**
 * <p>Helper implementation of <code>EntityPropertyFilter</code> that removes any 
 * instances of <code>EntityProperty</code> that aren't displayable.</p>
 */
public class DisplayableEntityPropertyFilter implements EntityPropertyFilter {
    
    /**
     * <p>Create a new EntityPropertyFilter that will return <code>true</code> if
     * {@link EntityProperty#isDisplayable()} returns <code>true</code> for a given instance 
     * of <code>EntityProperty</code>.</p>
     */
    public DisplayableEntityPropertyFilter() {}
    
    /**
     * @see com.ixrotia.entity.EntityPropertyFilter#accept(com.ixrotia.entity.EntityProperty)
     */
    public boolean accept(EntityProperty propertyToTest) {
        // The property must not be null. The result depends only on isDisplayable, so this can be
        // combined with other filters in an AND.
        return propertyToTest.isDisplayable();
    }
}
