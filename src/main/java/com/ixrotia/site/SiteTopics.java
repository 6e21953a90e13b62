/*
 * Topic names and message property keys matching those SiteEventManager publishes; the added and
 * removed topics are published with the element UID type appended after a dot.
 */
package com.ixrotia.site;

public interface SiteTopics
{

    public static final String ROOT_TOPIC = "vgn.site";
    public static final String ADD_ELEMENT_TOPIC = "vgn.site.added";
    public static final String REMOVE_ELEMENT_TOPIC = "vgn.site.removed";
    public static final String DELETE_SITE_TOPIC = "vgn.site.deleted";
    public static final String SITE_UID = "siteUID";
    public static final String SITE_TITLE = "siteTitle";
    public static final String REPOSITORY_ELEMENT_UID = "repositoryElementUID";
    public static final String REPOSITORY_ELEMENT_UIDTYPE = "repositoryElementUIDType";
}
