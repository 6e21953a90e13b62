package com.ixrotia.deployment;

/**
 * A generic implementation for any resouces found in GenericComponentArchives
 */
public class GenericComponentResource extends AbstractComponentResource {
    /**
     * Construct a new resource
     * @param archive the parent archive that owns this resource
     * @param name the name of the resource
     * @param type the type of the resource
     */
    public GenericComponentResource(AbstractComponentArchive archive, String name, int type) { 
        // Every new resource starts with action 0. Export skips only action 1, so new resources
        // are exported.
        setArchive(archive);
        setName(name);
        setType(type);
        setAction(RESOURCE_DEPLOY);
    } 

}
