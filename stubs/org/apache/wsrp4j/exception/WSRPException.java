package org.apache.wsrp4j.exception;

/**
 * Stand-in for the WSRP toolkit's exception: an error code, an optional nested throwable and the
 * range (common, producer, provider, consumer) the code belongs to.
 */
public class WSRPException extends Exception {
    private int errorCode;
    private Throwable nestedThrowable;
    private String exceptionRange;

    public WSRPException(String message) {
        super(message);
    }

    public WSRPException(int errorCode) {
        super("WSRP error " + errorCode);
        this.errorCode = errorCode;
    }

    public WSRPException(int errorCode, Throwable nestedThrowable) {
        super("WSRP error " + errorCode + ": " + nestedThrowable, nestedThrowable);
        this.errorCode = errorCode;
        this.nestedThrowable = nestedThrowable;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Throwable getNestedThrowable() {
        return nestedThrowable;
    }

    public void setCommonExceptionRange() {
        exceptionRange = "common";
    }

    public void setProducerExceptionRange() {
        exceptionRange = "producer";
    }

    public void setProviderExceptionRange() {
        exceptionRange = "provider";
    }

    public void setConsumerExceptionRange() {
        exceptionRange = "consumer";
    }

    public String getMessage() {
        return exceptionRange == null ? super.getMessage() : exceptionRange + " " + super.getMessage();
    }
}
