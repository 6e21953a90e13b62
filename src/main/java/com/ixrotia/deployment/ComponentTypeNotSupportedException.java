package com.ixrotia.deployment;

/**
 * The ComponentTypeNotSupportedException is thrown when a lookup was attempted to find a specialist
 * willing to perform deployment for the particular type of deployed component. It is also thrown
 * when two versions of the same component wish to be deployed in the same environment (colliding versions).
 *
 */
public class ComponentTypeNotSupportedException extends DeploymentException
{

    /**
     * Constructor for ComponentTypeNotSupportedException
     */
    public ComponentTypeNotSupportedException ()
    {
        super();
    }

    /**
     * Constructor for ComponentTypeNotSupportedException
     * 
     * @param resource a message describing the exception
     */
    public ComponentTypeNotSupportedException (String resource)
    {
        // This extends DeploymentException, the only checked exception the provider methods
        // declare. Any handler for DeploymentException also receives this one, so catch it first
        // to treat unsupported or colliding types apart.
        super(resource);
    }

    /**
     * Constructor for ComponentTypeNotSupportedException
     * 
     * @param nested the nested exception
     */
    public ComponentTypeNotSupportedException (Throwable nested)
    {
        super(nested);
    }

    /**
     * Constructor for ComponentTypeNotSupportedException
     * 
     * @param resource the resource string
     * @param nested the nested exception
     */
    public ComponentTypeNotSupportedException (String resource, Throwable nested)
    {
        super(resource,nested);
    }
}
