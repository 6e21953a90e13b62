package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type EmployerInfo: a JavaBean that Axis 1.4 serializes.
 */
public class EmployerInfo implements java.io.Serializable {
    private String employer;

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }
}
