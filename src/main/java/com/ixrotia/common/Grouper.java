package com.ixrotia.common;

import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;

/**
 * An arbitrary grouping utility.
 * @tag common
 */
public class Grouper implements Serializable
{
    /**
     * Static, so it is not part of the serialized state.
     */
    private static final LogWrapper LOG = new LogWrapper((Grouper.grouperClass == null) ? (grouperClass =
                                                                    classForName("com.ixrotia.common.Grouper")) : Grouper.grouperClass,
                                                                   "com.ixrotia.common");

    /**
     * This ensures that we do not have problems with different serial versions.
     */
    static final long serialVersionUID = 1L;
    /**
     * Both tables are handed out live by the getters; synchronization covers only the call, so
     * callers iterating or changing them must coordinate themselves.
     */
    OrderedHashtable ungroupedItems = new OrderedHashtable();
    OrderedHashtable groups = new OrderedHashtable();

    public Grouper()
    {
    }

    /**
     * Returns a <code>Hashtable</code> of ungrouped items. The keys are guaranteed to
     * be unique.
     * @return A <code>Hashtable</code> of ungrouped items.
     */
    public synchronized OrderedHashtable getUngroupedItems()
    {
        return (ungroupedItems);
    }

    /**
     * Associates the given key with the given <code>Hashtable</code> of items as the
     * latter's group. Keys are guaranteed to be unique.
     * @param groupKey A unique group key.
     * @param group A <code>Hashtable</code> of items that should have the given key as a
     * group.
     */
    public synchronized void setGroup(String groupKey, OrderedHashtable group)
    {
        // An existing group under this key is replaced.
        groups.put(groupKey, group);
    }

    /**
     * Returns the group associated with the given key, or null if there
     * is no group associated with the given key.
     * <p>
     * Note that modifications made to the returned <code>OrderedHashtable</code>
     * are reflected in the Grouper's groups immediately.
     *
     * @param groupKey A unique group key.
     * @return A <code>OrderedHashtable</code> of items that belongs to the given
     * group, or null if there is no group associated with the given key.
     */
    public synchronized OrderedHashtable getGroup(String groupKey)
    {
        Object groupObj = groups.get(groupKey);
        OrderedHashtable group = (OrderedHashtable) groupObj;

        return (group);
    }

    /**
     * Puts an item in the ungrouped items. The keys are guaranteed to
     * be unique.
     * @param itemKey Unique key to be associated with the put item.
     * @param item The item to put into the ungrouped items <code>Hashtable</code>.
     */
    public synchronized void putUngroupedItem(String itemKey, Object item)
    {
        ungroupedItems.put(itemKey, item);
    }

    /**
     * Returns the groups held by the Grouper as a <code>Hashtable</code> of
     * <code>Hashtables</code>.
     * @return The groups held by the Grouper as a <code>Hashtable</code> of <code>Hashtables</code>.
     */
    public synchronized OrderedHashtable getGroups()
    {
        return (groups);
    }

    /**
     * Moves an item from the ungrouped items to the given group.
     * @param itemKey Unique item key of the ungrouped item to move.
     * @param groupKey Unique group key of the group to move the ungrouped item to.
     */
    public synchronized void moveFromUngrouped(String itemKey, String groupKey)
    {
        // Nothing happens unless the key is present; the group is created on demand.
        Object item = ungroupedItems.remove(itemKey);

        if (item != null) {
            // getGroup and setGroup take the same monitor again, which is allowed because Java
            // locks are reentrant.
            OrderedHashtable group = getGroup(groupKey);

            if (group == null) {
                group = new OrderedHashtable();
                setGroup(groupKey, group);
            }
            group.put(itemKey, item);
        }
    }

    /**
     * Moves an item from the given group to the ungrouped group.
     * @param itemKey The unique item key.
     * @param groupKey The unique group key.
     */
    public synchronized void moveToUngrouped(String itemKey, String groupKey)
    {
        OrderedHashtable group = getGroup(groupKey);

        if (group != null) {
            Object item = group.remove(itemKey);

            if (item != null) {
                // An ungrouped item with the same key is overwritten. A missing group makes the
                // call a no-op.
                ungroupedItems.put(itemKey, item);
            }
        }
    }

    /**
     * Moves an item from one group to another.
     * @param itemKey The unique item key.
     * @param srcGroupKey The unique group key of the group that the item is being moved
     * from.
     * @param destGroupKey The unique group key of the group that the item is being moved
     * to.
     */
    public synchronized void move(String itemKey, String srcGroupKey, String destGroupKey)
    {
        OrderedHashtable srcGroup = getGroup(srcGroupKey);

        if (srcGroup != null) {
            Object item = srcGroup.get(itemKey);

            if (item != null) {
                OrderedHashtable destGroup = getGroup(destGroupKey);

                if (destGroup == null) {
                    destGroup = new OrderedHashtable();
                    setGroup(destGroupKey, destGroup);
                }
                // The destination group is created when absent; a source group without the item
                // leaves everything unchanged.
                srcGroup.remove(itemKey);
                destGroup.put(itemKey, item);
            }
        }
    }

    static Class grouperClass; /* synthetic field */

    static Class classForName(String className)  /* synthetic method */
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
