/*
 * Unlike the generated Axis bean, equals and hashCode test identity.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type MarkupType: a JavaBean that Axis 1.4 serializes.
 */
public class MarkupType implements java.io.Serializable {
    private String mimeType;
    private String[] modes;
    private String[] locales;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String[] getModes() {
        return modes;
    }

    public void setModes(String[] modes) {
        this.modes = modes;
    }

    public String[] getLocales() {
        return locales;
    }

    public void setLocales(String[] locales) {
        this.locales = locales;
    }
}
