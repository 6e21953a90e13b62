/*
 * One permission entry: id, display name, description, a default flag, an everyone-permitted flag
 * and a set of group IDs. objectID returns the id, which supplies the Identifyable identity. Group
 * IDs live in a StringSet created in the no-argument constructor, which the full constructor calls
 * first.
 */
package com.ixrotia.mws.model.version1_0;

import com.ixrotia.mws.model.Identifyable;
import com.ixrotia.mws.model.StringSet;

public class Permission implements Identifyable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * The default flag and everyone-permitted are separate settings; the constructor sets only the
     * default, leaving everyonePermitted false.
     */
    private boolean defaultValue;
    private boolean everyonePermitted;
    /**
     * Created in the no-argument constructor and never reassigned, so setGroupIDs replaces its
     * contents rather than the set itself.
     */
    private StringSet groupIds;

    public Permission() {
        groupIds = new StringSet();
    }

    public Permission(String id, String name, String description, boolean defaultValue) {
        // Must run first so groupIds exists; without it the set stays null and every group-ID
        // method throws NullPointerException.
        this();
        setID(id);
        setName(name);
        setDescription(description);
        setDefault(defaultValue);
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    /**
     * Returns the same id as getID, typed as Object; it is null until an id is set.
     */
    public Object objectID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDefault() {
        return defaultValue;
    }

    public void setDefault(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEveryonePermitted() {
        return everyonePermitted;
    }

    public void setEveryonePermitted(boolean everyonePermitted) {
        this.everyonePermitted = everyonePermitted;
    }

    public String[] getGroupIDs() {
        return groupIds.get();
    }

    public void setGroupIDs(String[] groupIds) {
        this.groupIds.set(groupIds);
    }

    public void addGroupID(String groupId) {
        groupIds.add(groupId);
    }

    public void removeGroupID(String id) {
        groupIds.remove(id);
    }
}
