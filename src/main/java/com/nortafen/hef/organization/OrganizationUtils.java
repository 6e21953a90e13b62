/*
 * Loads one source system's user ID, password and facility from a Properties object at
 * construction and exposes them through read-only getters.
 */
package com.nortafen.hef.organization;

import java.util.Properties;

public class OrganizationUtils {
		
	private String sourceSystemUserID;
	private String sourceSystemPassword;
	private String sourceSystemFacility;

	private static final String PRODUCT_PREFIX = "com.nortafen.hef.product.";

	public OrganizationUtils() {
	}

	/**
	 * Keys are PRODUCT_PREFIX, then the system name, then ".userid", ".password" or ".facility"; a
	 * null prop or an absent key leaves that field null.
	 */
	public OrganizationUtils(Properties prop, String sourceSystemName) {
		if (prop != null) {
			sourceSystemUserID = prop.getProperty(PRODUCT_PREFIX + sourceSystemName + ".userid");
			sourceSystemPassword = prop.getProperty(PRODUCT_PREFIX + sourceSystemName + ".password");
			sourceSystemFacility = prop.getProperty(PRODUCT_PREFIX + sourceSystemName + ".facility");			
		}
	}
	
    public String getSourceSystemUserID() {
        return sourceSystemUserID;
    }

    public String getSourceSystemPassword() {
        return sourceSystemPassword;
    }

    public String getSourceSystemFacility() {
        return sourceSystemFacility;
    }
    
}
