/*
 * Unlike the generated Axis bean, this stub has no all-fields constructor and no value-based
 * equals or hashCode.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type UserProfile: a JavaBean that Axis 1.4 serializes.
 */
public class UserProfile implements java.io.Serializable {
    private PersonName name;
    private String gender;
    private EmployerInfo employerInfo;
    private Contact homeInfo;
    private Contact businessInfo;
    private Extension[] extensions;

    public PersonName getName() {
        return name;
    }

    public void setName(PersonName name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public EmployerInfo getEmployerInfo() {
        return employerInfo;
    }

    public void setEmployerInfo(EmployerInfo employerInfo) {
        this.employerInfo = employerInfo;
    }

    public Contact getHomeInfo() {
        return homeInfo;
    }

    public void setHomeInfo(Contact homeInfo) {
        this.homeInfo = homeInfo;
    }

    public Contact getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(Contact businessInfo) {
        this.businessInfo = businessInfo;
    }

    public Extension[] getExtensions() {
        return extensions;
    }

    public void setExtensions(Extension[] extensions) {
        this.extensions = extensions;
    }
}
