package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type UploadContext: a JavaBean that Axis 1.4 serializes.
 */
public class UploadContext implements java.io.Serializable {
    private String mimeType;
    private byte[] uploadData;

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getUploadData() {
        return uploadData;
    }

    public void setUploadData(byte[] uploadData) {
        this.uploadData = uploadData;
    }
}
