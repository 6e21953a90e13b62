/*
 * Unlike the Axis 1.4 generated bean, this stub has no all-fields constructor and no equals or
 * hashCode, so two instances holding the same values compare unequal and hash apart.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type PortletDescription: a JavaBean that Axis 1.4 serializes.
 */
public class PortletDescription implements java.io.Serializable {
    private String portletHandle;
    private MarkupType[] markupTypes;
    private String groupID;
    private LocalizedString description;
    private LocalizedString title;
    private LocalizedString displayName;
    private LocalizedString[] keywords;
    private String[] userCategories;
    private String[] userProfileItems;
    private Boolean onlySecure;
    private Extension[] extensions;

    public String getPortletHandle() {
        return portletHandle;
    }

    public void setPortletHandle(String portletHandle) {
        this.portletHandle = portletHandle;
    }

    public MarkupType[] getMarkupTypes() {
        return markupTypes;
    }

    public void setMarkupTypes(MarkupType[] markupTypes) {
        this.markupTypes = markupTypes;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public LocalizedString getDescription() {
        return description;
    }

    public void setDescription(LocalizedString description) {
        this.description = description;
    }

    public LocalizedString getTitle() {
        return title;
    }

    public void setTitle(LocalizedString title) {
        this.title = title;
    }

    public LocalizedString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocalizedString displayName) {
        this.displayName = displayName;
    }

    public LocalizedString[] getKeywords() {
        return keywords;
    }

    public void setKeywords(LocalizedString[] keywords) {
        this.keywords = keywords;
    }

    public String[] getUserCategories() {
        return userCategories;
    }

    public void setUserCategories(String[] userCategories) {
        this.userCategories = userCategories;
    }

    public String[] getUserProfileItems() {
        return userProfileItems;
    }

    public void setUserProfileItems(String[] userProfileItems) {
        this.userProfileItems = userProfileItems;
    }

    public Boolean getOnlySecure() {
        return onlySecure;
    }

    public void setOnlySecure(Boolean onlySecure) {
        this.onlySecure = onlySecure;
    }

    public Extension[] getExtensions() {
        return extensions;
    }

    public void setExtensions(Extension[] extensions) {
        this.extensions = extensions;
    }
}
