package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type BlockingInteractionResponse: a JavaBean that Axis 1.4 serializes.
 */
public class BlockingInteractionResponse implements java.io.Serializable {
    /**
     * WSRP 1.0 also gives this type extensions, absent here.
     */
    private UpdateResponse updateResponse;
    private String redirectURL;

    public UpdateResponse getUpdateResponse() {
        return updateResponse;
    }

    public void setUpdateResponse(UpdateResponse updateResponse) {
        this.updateResponse = updateResponse;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }
}
