/*
 * Publishes site change notifications on the topic bus: an element added to or removed from a
 * site, or a site deleted. Each object-taking overload pulls the UIDs and title from its arguments
 * and delegates to its string overload, which builds one TopicMessage and publishes it through the
 * TopicManager singleton.
 */
package com.ixrotia.site;

import com.ixrotia.repository.RepositoryElement;
import com.ixrotia.topic.TopicManager;
import com.ixrotia.topic.TopicMessage;

class SiteEventManager
{

    SiteEventManager()
    {
    }

    void sendAddElementEvent(RepositoryElement repositoryElement, Site site)
    {
        sendAddElementEvent(repositoryElement.getUID(), repositoryElement.getUIDType(), site.getUID());
    }

    void sendAddElementEvent(String repositoryElementUID, String repositoryElementUIDType, String siteUID)
    {
        // The topic is the add root plus a dot and the element's UID type, e.g. type abc gives
        // vgn.site.added.abc, so listeners can subscribe per element type; the type is also
        // repeated as a message property.
        TopicMessage tm = new TopicMessage("vgn.site.added." + repositoryElementUIDType);
        tm.setProperty("repositoryElementUID", repositoryElementUID);
        tm.setProperty("repositoryElementUIDType", repositoryElementUIDType);
        tm.setProperty("siteUID", siteUID);
        TopicManager.getInstance().publish(tm);
    }

    void sendRemoveElementEvent(RepositoryElement repositoryElement, Site site)
    {
        sendRemoveElementEvent(repositoryElement.getUID(), repositoryElement.getUIDType(), site.getUID());
    }

    void sendRemoveElementEvent(String repositoryElementUID, String repositoryElementUIDType, String siteUID)
    {
        TopicMessage tm = new TopicMessage("vgn.site.removed." + repositoryElementUIDType);
        tm.setProperty("repositoryElementUID", repositoryElementUID);
        tm.setProperty("repositoryElementUIDType", repositoryElementUIDType);
        tm.setProperty("siteUID", siteUID);
        TopicManager.getInstance().publish(tm);
    }

    void sendDeleteSiteEvent(Site site)
    {
        sendDeleteSiteEvent(site.getUID(), site.getTitle());
    }

    void sendDeleteSiteEvent(String siteUID, String siteTitle)
    {
        // Unlike the add and remove topics, the delete topic gets no suffix, and the message
        // carries the site title instead of element properties.
        TopicMessage tm = new TopicMessage("vgn.site.deleted");
        tm.setProperty("siteUID", siteUID);
        tm.setProperty("siteTitle", siteTitle);
        TopicManager.getInstance().publish(tm);
    }
}
