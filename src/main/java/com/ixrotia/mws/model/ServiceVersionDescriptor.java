package com.ixrotia.mws.model;

import com.ixrotia.soap.QName;

import java.io.Serializable;

/**
 * Names the service a module is built on (its unique QName) and the version of that service.
 * Beans and views keep one to tell whether their stored configuration needs migrating.
 */
public class ServiceVersionDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private QName uniqueQName;

    private int majorVersion;

    private int minorVersion;

    private int buildVersion;

    public QName getUniqueQName() {
        return uniqueQName;
    }

    public void setUniqueQName(QName uniqueQName) {
        this.uniqueQName = uniqueQName;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(int buildVersion) {
        this.buildVersion = buildVersion;
    }
}
