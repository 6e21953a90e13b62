/*
 * Unlike the generated Axis bean, equals and hashCode test identity.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type PersonName: a JavaBean that Axis 1.4 serializes.
 */
public class PersonName implements java.io.Serializable {
    private String given;
    private String family;
    private String middle;

    public String getGiven() {
        return given;
    }

    public void setGiven(String given) {
        this.given = given;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }
}
