/*
 * Keeps a user's ID and password in the inherited item store under keys built from a prefix, a dot
 * and this instance's suffix, while role and name use fixed keys shared by every suffix. Getters
 * and setters build the same key, so the suffix must be set before IDs or passwords are read or
 * written. Changing the suffix later points those calls at different items. Equality compares ID,
 * role and name with any UserContextI, and a static helper prints the context with password items
 * masked.
 */
package com.nortafen.hef.user;

import com.nortafen.hef.context.ContextData;

public class UserContext extends ContextData implements UserContextI {
    /**
     * Left null by the private constructor, in which case string concatenation yields keys ending
     * in ".null".
     */
    private String mSuffix;

    private UserContext() {
    }

    public UserContext(String suffix) {
        mSuffix = suffix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    public String getUserId() {
        // Example: with suffix "a" this reads the item named USER_ID_ITEM_NAME_PREFIX followed by
        // ".a".
        return this.getItemValue(USER_ID_ITEM_NAME_PREFIX + "." + mSuffix);
    }

    public String getPassword() {
        return this.getItemValue(USER_PASSWORD_ITEM_NAME_PREFIX + "." + mSuffix);
    }

    public String getRole() {
        return this.getItemValue(USERROLE_ITEM_NAME);
    }

    public String getName() {
        return this.getItemValue(USERNAME_ITEM_NAME);
    }

    /**
     * Stored items are not renamed, so earlier IDs and passwords stay under the old suffix's keys.
     */
    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    public void setUserId(String id) {
        setItem(USER_ID_ITEM_NAME_PREFIX + "." + mSuffix, id);
    }

    public void setPassword(String pass) {
        setItem(USER_PASSWORD_ITEM_NAME_PREFIX + "." + mSuffix, pass);
    }

    public void setRole(String role) {
        setItem(USERROLE_ITEM_NAME, role);
    }

    public void setName(String name) {
        setItem(USERNAME_ITEM_NAME, name);
    }

    /**
     * An argument that does not implement UserContextI is never equal. Suffix and password are not compared.
     */
    public boolean equals(Object userContext) {

        if (this == userContext) {
            return true;
        }

        if (!(userContext instanceof UserContextI)) {
            return false;
        }

        UserContextI uc = (UserContextI) userContext;

        // A null ID on this side skips the check and matches any ID on the other side.
        if (getUserId() != null) {
            if (!getUserId().equals(uc.getUserId())) {
                return false;
            }
        }

        // Role is required: a null role on this side makes the result false, except for the same instance.
        if ((getRole() != null) && (getRole().equals(uc.getRole()))) {

        } else {
            return false;
        }

        // Names must be equal, and two null names also count as equal.
        if (getName() != null) {
            if (getName().equals(uc.getName())) {

            } else {
                return false;
            }
        } else {
            if (uc.getName() != null) {
                return false;
            }
        }

        return true;
    }

    // Debug Helper function
    public static void printContextValue(UserContextI context) {
        System.out.println("User ID = " + context.getUserId());
        System.out.println("Role = " + context.getRole());
        System.out.println("User Full Name = " + context.getName());
        System.out.println("Suffix = " + context.getSuffix());

        // A null or empty array prints no item lines.
        String itemNames[] = context.getItemNames();
        if ((itemNames != null) && (itemNames.length > 0)) {
            for (int i = 0; i < itemNames.length; i++) {
                // Password items are masked so they never reach the output
                String value = (itemNames[i] != null && itemNames[i].startsWith(USER_PASSWORD_ITEM_NAME_PREFIX))
                        ? "****" : context.getItemValue(itemNames[i]);
                System.out.println("Name = " + itemNames[i] + " Value = " + value);
            }
        }
    }
}
