/*
 * Base checked exception for SOAP processing; the fault code stays null unless the two-argument
 * constructor supplies it.
 */
package com.ixrotia.soap;

public class SOAPException extends Exception { 
    
    private QName code = null;
    
    protected SOAPException() {}    
    public SOAPException(String message) {
        super(message);
    }
    public SOAPException(QName code, String message) {
        super(message);
        this.code = code;
    }
    public String getMessage() {
    	return super.getMessage();
    }
    public QName getCode() {
        return code;
    }
}
