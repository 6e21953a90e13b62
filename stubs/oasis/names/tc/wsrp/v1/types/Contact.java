package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type Contact: a JavaBean that Axis 1.4 serializes.
 */
public class Contact implements java.io.Serializable {
    /**
     * WSRP 1.0 also gives this type extensions, absent here.
     */
    private Postal postal;
    private Telecom telecom;
    private Online online;

    public Postal getPostal() {
        return postal;
    }

    public void setPostal(Postal postal) {
        this.postal = postal;
    }

    public Telecom getTelecom() {
        return telecom;
    }

    public void setTelecom(Telecom telecom) {
        this.telecom = telecom;
    }

    public Online getOnline() {
        return online;
    }

    public void setOnline(Online online) {
        this.online = online;
    }
}
