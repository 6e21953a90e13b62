/*
 * Unlike the Axis 1.4 generated bean, this stub has no all-fields constructor and no equals or
 * hashCode, so two instances holding the same values compare unequal and hash apart.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type ServiceDescription: a JavaBean that Axis 1.4 serializes.
 */
public class ServiceDescription implements java.io.Serializable {
    private boolean requiresRegistration;
    private PortletDescription[] offeredPortlets;
    private ItemDescription[] userCategoryDescriptions;
    private ModelDescription registrationPropertyDescription;
    private CookieProtocol requiresInitCookie;
    private Extension[] extensions;

    public boolean isRequiresRegistration() {
        return requiresRegistration;
    }

    public void setRequiresRegistration(boolean requiresRegistration) {
        this.requiresRegistration = requiresRegistration;
    }

    public PortletDescription[] getOfferedPortlets() {
        return offeredPortlets;
    }

    public void setOfferedPortlets(PortletDescription[] offeredPortlets) {
        this.offeredPortlets = offeredPortlets;
    }

    public ItemDescription[] getUserCategoryDescriptions() {
        return userCategoryDescriptions;
    }

    public void setUserCategoryDescriptions(ItemDescription[] userCategoryDescriptions) {
        this.userCategoryDescriptions = userCategoryDescriptions;
    }

    public ModelDescription getRegistrationPropertyDescription() {
        return registrationPropertyDescription;
    }

    public void setRegistrationPropertyDescription(ModelDescription registrationPropertyDescription) {
        this.registrationPropertyDescription = registrationPropertyDescription;
    }

    public CookieProtocol getRequiresInitCookie() {
        return requiresInitCookie;
    }

    public void setRequiresInitCookie(CookieProtocol requiresInitCookie) {
        this.requiresInitCookie = requiresInitCookie;
    }

    public Extension[] getExtensions() {
        return extensions;
    }

    public void setExtensions(Extension[] extensions) {
        this.extensions = extensions;
    }
}
