package com.ixrotia.deployment;

import com.ixrotia.common.internal.DoubleHashMap;
import com.ixrotia.common.internal.DoubleMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The ComponentDescriptor class contains a structure of dependencies which can later be built on at the server. 
 * This component descriptor holds a listing of all the components which are required in order for this component
 * to be successfully deployed.
 *
 */
public class ComponentDescriptor implements Serializable {
    /**
     * Default serialization writes every field, so the maps, the IDs they hold and the specialist
     * configuration must be serializable at runtime.
     */
    private static final long serialVersionUID = 1L;

    private DescriptorID descriptorID;

    private Serializable specialistConfiguration;

    private DoubleMap requiredComponents;
    private DoubleMap prevComponents;

    /**
     * Constructs a ComponentArchiveDescriptor for a particular component (and version).
     * @param descriptorID the ID of this archive
     */
    public ComponentDescriptor(final DescriptorID descriptorID)
    {
        this.requiredComponents = new DoubleHashMap();
        this.prevComponents = new DoubleHashMap();
        // Stored as given; null is not checked.
        this.descriptorID = descriptorID;
    }

    /**
     * Gets the unique ID of the ComponentDescriptor's component
     * @return descriptorID, the unique ID of the ComponentDescriptor's component
     */
    public DescriptorID getDescriptorID() {
        return this.descriptorID;
    }

    /**
     * Gets a serializable configuration object describing parameters specific to a
     * component's type. This configuration may be used by DeploymentSpecialists.
     * @return specialistConfiguration, an object describing parameters specific to a component's type 
     */
    public Serializable getSpecialistConfiguration()
    {
        return this.specialistConfiguration;
    }

    /**
     * Sets a serializable configuration object describing parameters specific to a
     * component's type. This configuration may be used by DeploymentSpecialists.
     * @param specialistConfiguration an object describing parameters specific to a component's type 
     */
    public void setSpecialistConfiguration(final Serializable specialistConfiguration)
    {
        this.specialistConfiguration = specialistConfiguration;
    }

    /**
     * Adds the required component to the list of required components, ensuring that 
     * the item is only entered once. The component argument should be of exactly
     * one version. The behavior for a more inexact matching is undefined.
     * @param component the ID of the required component (with version)
     */
    public void addRequiredComponent(final DescriptorID component)
    {
        // Keyed first by component type, then by component ID, with the DescriptorID as the value.
        // A null component throws NullPointerException before the map is touched.
        this.requiredComponents.put(component.getComponentType(), component.getComponentID(),
                    component);
    }

    /**
     * Adds a previous component to the list of required components, ensuring that
     * the item is only entered once. The component argument should be of exactly
     * one version. The behavior for a more inexact matching is undefined.
     * @param component the ID of the previous component involved in this (with version)
     */
    public void addPreviousComponent(final DescriptorID component)
    {
        this.prevComponents.put(component.getComponentType(), component.getComponentID(),
                    component);
    }

    /**
     * Returns an array of IDs for components which are required in order for
     * deployment of this archive to succeed.
     * @return ids, an array of IDs for components which are required in order for deployment of this archive to succeed
     */
    public DescriptorID[] getRequiredComponents()
    {
        // Flattens every value under every type key into one list. Each call returns a new array;
        // an empty descriptor gives a zero-length array, never null.
        List col = new ArrayList();
        Iterator it = this.requiredComponents.keySet().iterator();
        while(it.hasNext())
        {
            Object key = it.next();
            Collection c = this.requiredComponents.values(key);
            col.addAll(c);
        }
        return (DescriptorID[]) col.toArray(new DescriptorID[0]);
    }

    /**
     * Returns an array of IDs for previous components which are involved in
     * some abstract manner with this deployment. The meaning of this relationship 
     * is specific to the component type.
     * @return ids, array of IDs for previous components which are involved in some abstract manner with this deployment
     */
    public DescriptorID[] getPreviousComponents()
    {
        List col = new ArrayList();
        Iterator it = this.prevComponents.keySet().iterator();
        while(it.hasNext())
        {
            Object key = it.next();
            Collection c = this.prevComponents.values(key);
            col.addAll(c);
        }
        return (DescriptorID[]) col.toArray(new DescriptorID[0]);
    }

    /**
     * Returns an array of IDs for the required and previous components, as if 
     * they were sequentially applied to a single set.
     * @return ids, list of IDs for the required and previous components, as if they were sequentially applied to a single set
     */
    public DescriptorID[] getAllDependentComponents()
    {
        // Required IDs come first, then previous IDs. A component held in both maps appears once
        // in the result.
        Collection col = new LinkedHashSet();
        col.addAll(Arrays.asList(getRequiredComponents()));
        col.addAll(Arrays.asList(getPreviousComponents()));
        return (DescriptorID[]) col.toArray(new DescriptorID[0]);
    }

    /**
     * Clears lists of required and previous components. This will be useful
     * if the same descriptor is to be refreshed with different dependencies.
     * The getDescriptorID and getSpecialistConfiguration will remain the same.
     */
    public void clearDependencies()
    {
        // Only the two dependency maps are emptied; descriptorID and specialistConfiguration stay
        // as they were.
        this.requiredComponents.clear();
        this.prevComponents.clear();
    }

}
