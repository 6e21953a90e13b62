package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type TelephoneNum: a JavaBean that Axis 1.4 serializes.
 */
public class TelephoneNum implements java.io.Serializable {
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
