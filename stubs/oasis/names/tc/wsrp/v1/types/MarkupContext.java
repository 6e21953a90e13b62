package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type MarkupContext: a JavaBean that Axis 1.4 serializes.
 */
public class MarkupContext implements java.io.Serializable {
    /**
     * WSRP 1.0 also gives this type useCachedMarkup, locale and extensions, absent here.
     */
    private String mimeType;
    private String markupString;
    private byte[] markupBinary;
    private Boolean requiresUrlRewriting;
    private CacheControl cacheControl;
    private String preferredTitle;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMarkupString() {
        return markupString;
    }

    public void setMarkupString(String markupString) {
        this.markupString = markupString;
    }

    public byte[] getMarkupBinary() {
        return markupBinary;
    }

    public void setMarkupBinary(byte[] markupBinary) {
        this.markupBinary = markupBinary;
    }

    public Boolean getRequiresUrlRewriting() {
        return requiresUrlRewriting;
    }

    public void setRequiresUrlRewriting(Boolean requiresUrlRewriting) {
        this.requiresUrlRewriting = requiresUrlRewriting;
    }

    public CacheControl getCacheControl() {
        return cacheControl;
    }

    public void setCacheControl(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    public String getPreferredTitle() {
        return preferredTitle;
    }

    public void setPreferredTitle(String preferredTitle) {
        this.preferredTitle = preferredTitle;
    }
}
