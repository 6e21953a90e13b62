/*
 * A ParameterSet that also holds one service page path, which stays null unless it is given to the
 * constructor or a setter.
 */
package com.ixrotia.mws.model.version1_0;

public class ProcessConfig extends ParameterSet {

    private static final long serialVersionUID = 1L;

    private String servicePagePath;

    public ProcessConfig() {
    }

    /**
     * The implicit ParameterSet constructor runs first and creates the parameter store; after
     * that, the path is set.
     */
    public ProcessConfig(String servicePagePath) {
        setServicePagePath(servicePagePath);
    }

    public String getServicePagePath() {
        return servicePagePath;
    }

    public void setServicePagePath(String servicePagePath) {
        this.servicePagePath = servicePagePath;
    }
}
