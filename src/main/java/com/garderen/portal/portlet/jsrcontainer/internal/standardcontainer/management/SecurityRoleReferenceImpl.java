package com.garderen.portal.portlet.jsrcontainer.internal.standardcontainer.management;

import com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference;

/**
 * This is implemenatation of the the security role refrence part 
 * of the deployment descriptor.
 */

public class SecurityRoleReferenceImpl implements SecurityRoleReference {

    private String name;
    private String description;
    private String linkedRole;

    public SecurityRoleReferenceImpl(String name,
            String description, String linkedRole) {

        this.name = name;
        this.description = description;
        this.linkedRole = linkedRole;
        
    }   

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference#getDescription()
     */
    public String getDescription() {
        return description;
    }

    /*
     * (non-Javadoc)
     * @see com.garderen.portal.portlet.jsrcontainer.external.SecurityRoleReference#getLinkedRole()
     */
    public String getLinkedRole() {
        return linkedRole;
    }

}
