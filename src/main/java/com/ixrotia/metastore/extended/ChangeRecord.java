/*
 * Serializable value holding one object's UID together with its old and new path and name, all
 * fixed by the constructor and exposed only through getters. Equality compares every field in turn
 * and stops at the first difference, while the hash uses the UID alone, so ChangeSet's HashSet
 * puts records for the same object in one bucket and tells them apart with equals.
 */
package com.ixrotia.metastore.extended;

import java.io.Serializable;

public class ChangeRecord implements Serializable
{
    private String objectUID;
    private String oldPath;
    private String oldName;
    private String newPath;
    private String newName;

    public ChangeRecord(String objectUID, String oldPath, String oldName, String newPath, String newName)
    {
        this.objectUID = objectUID;
        this.oldPath = oldPath;
        this.oldName = oldName;
        this.newPath = newPath;
        this.newName = newName;
    }

    public String getObjectUID()
    {
        return this.objectUID;
    }

    public String getOldPath()
    {
        return this.oldPath;
    }

    public String getOldName()
    {
        return this.oldName;
    }

    public String getNewPath()
    {
        return this.newPath;
    }

    public String getNewName()
    {
        return this.newName;
    }

    /**
     * UID and old path are compared with equals directly and must be non-null on this side; the
     * last three fields treat two nulls as a match, so a record with no new name equals another
     * with no new name when the rest agrees.
     */
    public boolean equals(Object object)
    {
        boolean result;
        if (this == object)
        {
            result = true;
        }
        else if ((object == null) || (getClass() != object.getClass()))
        {
            result = false;
        }
        else
        {
            ChangeRecord other = (ChangeRecord)object;
            result = true;
            if (result)
            {
                result = getObjectUID().equals(other.getObjectUID());
            }
            if (result)
            {
                result = getOldPath().equals(other.getOldPath());
            }
            if (result)
            {
                if (getOldName() != null)
                {
                    result = getOldName().equals(other.getOldName());
                }
                else
                {
                    result = (other.getOldName() == null);
                }
            }
            if (result)
            {
                if (getNewPath() != null)
                {
                    result = getNewPath().equals(other.getNewPath());
                }
                else
                {
                    result = (other.getNewPath() == null);
                }
            }
            if (result)
            {
                if (getNewName() != null)
                {
                    result = getNewName().equals(other.getNewName());
                }
                else
                {
                    result = (other.getNewName() == null);
                }
            }
        }
        return result;
    }

    /**
     * Consistent with equals because equal records share a UID; records with the same UID but
     * different paths collide here yet stay distinct.
     */
    public int hashCode()
    {
        return getObjectUID().hashCode();
    }
}
