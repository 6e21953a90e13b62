package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type InteractionParams: a JavaBean that Axis 1.4 serializes.
 */
public class InteractionParams implements java.io.Serializable {
    /**
     * WSRP 1.0 also gives this type an extensions array, absent here.
     */
    private StateChange portletStateChange;
    private String interactionState;
    private NamedString[] formParameters;
    private UploadContext[] uploadContexts;

    public StateChange getPortletStateChange() {
        return portletStateChange;
    }

    public void setPortletStateChange(StateChange portletStateChange) {
        this.portletStateChange = portletStateChange;
    }

    public String getInteractionState() {
        return interactionState;
    }

    public void setInteractionState(String interactionState) {
        this.interactionState = interactionState;
    }

    public NamedString[] getFormParameters() {
        return formParameters;
    }

    public void setFormParameters(NamedString[] formParameters) {
        this.formParameters = formParameters;
    }

    public UploadContext[] getUploadContexts() {
        return uploadContexts;
    }

    public void setUploadContexts(UploadContext[] uploadContexts) {
        this.uploadContexts = uploadContexts;
    }
}
