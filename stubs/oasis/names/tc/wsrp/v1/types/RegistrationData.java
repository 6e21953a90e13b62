/*
 * Unlike the generated Axis bean, this stub has no all-fields constructor and no value-based
 * equals or hashCode.
 */
package oasis.names.tc.wsrp.v1.types;

/**
 * Stand-in for the WSRP 1.0 type RegistrationData: a JavaBean that Axis 1.4 serializes.
 */
public class RegistrationData implements java.io.Serializable {
    private String consumerName;
    private String consumerAgent;
    private boolean methodGetSupported;
    private String[] customUserProfileData;
    private Property[] registrationProperties;

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerAgent() {
        return consumerAgent;
    }

    public void setConsumerAgent(String consumerAgent) {
        this.consumerAgent = consumerAgent;
    }

    public boolean isMethodGetSupported() {
        return methodGetSupported;
    }

    public void setMethodGetSupported(boolean methodGetSupported) {
        this.methodGetSupported = methodGetSupported;
    }

    public String[] getCustomUserProfileData() {
        return customUserProfileData;
    }

    public void setCustomUserProfileData(String[] customUserProfileData) {
        this.customUserProfileData = customUserProfileData;
    }

    public Property[] getRegistrationProperties() {
        return registrationProperties;
    }

    public void setRegistrationProperties(Property[] registrationProperties) {
        this.registrationProperties = registrationProperties;
    }
}
