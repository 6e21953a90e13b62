package com.nortafen.wso.profservices.reports.summary.data;

import java.io.Serializable;

import org.apache.commons.lang.ObjectUtils;

public class SummaryUserRoleBean extends SummaryBaseBean implements Serializable {
    private static final String PROP_HITS = "Hits";
    private static final String PROP_ROLE = "Role";
    private int hits;
    private String role;
    /**
     * Getter for property hits.
     * @return Value of property hits.
     */
    public int getHits() {
        return this.hits;
    }
    /**
     * Setter for property hits.
     * @param hits New value of property hits.
     */
    public void setHits(int hits) {
        int oldHits = this.hits;
        this.hits = hits;
        propertySupport.firePropertyChange(PROP_HITS, oldHits, this.hits);
    }
    /**
     * Getter for property role.
     * @return Value of property role.
     */
    public java.lang.String getRole() {
        return this.role;
    }
    /**
     * Get role description
     * 
     * @return role description
     */
    public java.lang.String getRoleText() {
        // get role text based on the leading digit of the role code
        if (this.role != null) {
            // Only the first character counts, so "41" and "4" both give "Physician". A null role,
            // or one starting with any other character, falls through to "Unclassified".
            if (role.startsWith("2")) return "Patient";
            else if (role.startsWith("3")) return "IS Staff";
            else if (role.startsWith("4")) return "Physician";
            else if (role.startsWith("5")) return "Nurse";
            else if (role.startsWith("6")) return "Allied Health";
            else if (role.startsWith("7")) return "Administrative";
        }
        return "Unclassified";
    }
    /**
     * Setter for property role.
     * @param role New value of property role.
     */
    public void setRole(java.lang.String role) {
        String oldRole = this.role;
        this.role = role;
        propertySupport.firePropertyChange(PROP_ROLE, oldRole, this.role);
    }

    /**
     * Unlike the module bean, slot time is the first key and role code the second. Roles are
     * compared as strings, so "10" sorts before "9".
     */
    public int compareTo(Object o) {
        if (o instanceof SummaryUserRoleBean) {
            SummaryUserRoleBean s = (SummaryUserRoleBean) o;
            int dateComp = super.compareTo(s);
            if (dateComp != 0) return dateComp;
            else
                return ObjectUtils.compare(getRole(), s.getRole());
        } else {
            throw new ClassCastException("Object " + o.getClass().getName() + " is not comparable with " + getClass().getName());
        }
    }
}
