package com.ixrotia.deployment;

/**
 * Supplies the target path for each kind of deployed file. getMiscDeploymentPath takes the file
 * name, so its result can vary per file.
 */
public interface DeploymentContext {

	/**
	 *	This abstract method returns the logical path for deploying JSP during
	 *  development production
	 */	 
	public String getJSPRootDeploymentPath();

	/**
	 * This abstract method returns the logical path for deploying JAR during
	 *  development production
	 */
	public String getJARRootDeploymentPath();

	/**
	 * This abstract method returns the logical path for deploying CLASS during
	 *  development production
	 */
	public String getClassRootDeploymentPath();
	/**
	 * This abstract method returns the logical path for deploying appropriate file
	 *  during development production
	 */
	 
	 public String getMiscDeploymentPath(String fileName); 
	 
	/**
	 * This abstract method returns the logical path for deploying web resources during
	 *  development(in Non-EAR environment)
	 */
	public String getWebRootDeploymentPath();
	

	/**
	 * This abstract method returns the logical path for deploying web resources during
	 *  development(in EAR environment)
	 */
	public String getDefaultDeploymentPath();

}
