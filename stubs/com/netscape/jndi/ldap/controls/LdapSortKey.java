/*
 * Stand-in for the directory provider's sort key class (com.netscape.jndi.ldap.controls), which no
 * package registry serves. Only the members the portal calls: one attribute to sort by, its order,
 * and an optional matching rule.
 */
package com.netscape.jndi.ldap.controls;

public class LdapSortKey {

    private final String attributeID;
    private final boolean ascending;
    private final String matchingRuleID;

    public LdapSortKey(String attributeID, boolean ascending, String matchingRuleID) {
        this.attributeID = attributeID;
        this.ascending = ascending;
        this.matchingRuleID = matchingRuleID;
    }

    String getAttributeID() {
        return attributeID;
    }

    boolean isAscending() {
        return ascending;
    }

    String getMatchingRuleID() {
        return matchingRuleID;
    }
}
