/*
 * Unlike the generated Axis bean, this stub has no all-fields constructor and no value-based
 * equals or hashCode.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type performBlockingInteraction (request wrapper): a JavaBean that Axis 1.4 serializes.
 */
public class _performBlockingInteraction implements java.io.Serializable {
    private RegistrationContext registrationContext;
    private PortletContext portletContext;
    private RuntimeContext runtimeContext;
    private UserContext userContext;
    private MarkupParams markupParams;
    private InteractionParams interactionParams;

    public RegistrationContext getRegistrationContext() {
        return registrationContext;
    }

    public void setRegistrationContext(RegistrationContext registrationContext) {
        this.registrationContext = registrationContext;
    }

    public PortletContext getPortletContext() {
        return portletContext;
    }

    public void setPortletContext(PortletContext portletContext) {
        this.portletContext = portletContext;
    }

    public RuntimeContext getRuntimeContext() {
        return runtimeContext;
    }

    public void setRuntimeContext(RuntimeContext runtimeContext) {
        this.runtimeContext = runtimeContext;
    }

    public UserContext getUserContext() {
        return userContext;
    }

    public void setUserContext(UserContext userContext) {
        this.userContext = userContext;
    }

    public MarkupParams getMarkupParams() {
        return markupParams;
    }

    public void setMarkupParams(MarkupParams markupParams) {
        this.markupParams = markupParams;
    }

    public InteractionParams getInteractionParams() {
        return interactionParams;
    }

    public void setInteractionParams(InteractionParams interactionParams) {
        this.interactionParams = interactionParams;
    }
}
