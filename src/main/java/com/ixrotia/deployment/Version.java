/*
 * Holds a version made of major, minor and build, plus a portal version and portal build; no
 * method changes these values. equals and hashCode use only major, minor and build, so the two
 * portal fields never affect equality. isLater orders versions by major and then minor only.
 */
package com.ixrotia.deployment;

import com.ixrotia.common.website.ComparatorFactory;

public class Version {
	
	private int major;
	private int minor;
	private String build;
	private String portalVersion;
	private int portalBuild;
	
	public Version(int major, int minor, String build, String portalVersion, int portalBuild) {
		this.major = major;
		this.minor = minor;
		this.build = build;
		this.portalVersion = portalVersion;
		this.portalBuild = portalBuild;
	}
	public int getMajor() {
		return major;
	}
	public int getMinor() {
		return minor;
	}
	public String getBuild() {
		return build;
	}
	
	public String getPortalVersion() {
		return portalVersion;
	}
	public int getPortalBuild() {
		return portalBuild;
	}

    /**
     * Basic equals semantics that just compare the major/minor/build numbers.
     * @param object
     * @return true if the major/minor/build numbers are equal
     */
    public boolean equals(Object object){
        boolean result = false;
        if((object instanceof Version) && (object != null)){
            Version version = (Version) object;
            // The builds are compared with the comparator ComparatorFactory returns for 2, rather
            // than with String.equals.
            result = (this.major == version.major &&
                      this.minor == version.minor &&
                      ComparatorFactory.getComparator(2).compare(this.build, version.build) == 0
                     );
        }

        return result;
    }

    /**
     * Be sure to fix this if you modify equals!!
     */
    public int hashCode(){
        // Combines the same three fields as equals, using a multiplier of 29; a null build
        // contributes 0.
        int result = major;
        result = 29 * result + minor;
        result = 29 * result + (build != null ? build.hashCode() : 0);
        return result;
    }

    /**
     * Compares major first, then minor; the build is ignored, and a null argument counts as
     * earlier. Example: 3.2 against 3.1 gives true, 3.1 against 3.1 gives false, and 2.9 against
     * 3.0 gives false.
     */
    public boolean isLater(Version version){
        boolean result;
        if(version != null) {
            if(this.major > version.major) {
                result = true;
            } else if(this.major == version.major){
                if(this.minor > version.minor){
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = true;
        }
        
        return result;
    }

	/**
	 * Returns the version as "major.minor build".
	 */
	public String toString() {
		// Example: major 3, minor 1 and a null build give "3.1 " with a trailing space.
		String ret = ((this.major)+ "." + this.minor + " " 
                        + (this.build != null ? this.build : ""));
		return ret;
	}

}
