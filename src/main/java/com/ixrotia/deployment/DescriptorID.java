package com.ixrotia.deployment;

import com.ixrotia.common.Installation;

import java.io.Serializable;

/**
 * This class defines the general information of a component, such
 * as the component ID and name.
 */
public class DescriptorID implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Used for both versions when a constructor gets none. equals compares it as a plain value, so
   * ANY_VERSION only matches ANY_VERSION.
   */
  public static final int ANY_VERSION = -1;

  /**
   * component ID
   */
  private String componentID;

  /**
   * component type
   */
  private String componentType;

  /**
   * major version
   */
  private int majorVersion;

  /**
   * minor version
   */
  private int minorVersion;

  /**
   * component title.
   */
  private String title;

  /**
   * component detail.
   */
  private String desc;

  /**
   * vignette version
   */
  private String epiVersion;

  /**
   * vignette build
   */
  private int epiBuild;

  /**
   * build number
   */
  private String build;

  /**
   * Type only: the ID is null and both versions are ANY_VERSION.
   */
  public DescriptorID(String componentType)
  {
    this(componentType, null, ANY_VERSION, ANY_VERSION, null);
  }

  public DescriptorID(String componentType, String componentID)
  {
    this(componentType, componentID, ANY_VERSION, ANY_VERSION, null);
  }

  /**
   * Platform version and build always come from the running installation; title and description
   * start as null.
   */
  public DescriptorID(String componentType, String componentID, int majorVersion, int minorVersion, String build)
  {
    this.epiVersion = Installation.getVersionOnly();
    this.epiBuild = Installation.getBuildNumber();
    this.componentType = componentType;
    this.componentID = componentID;
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
    this.build = build;
  }

  /**
   * Returns the component ID.
   */
  public String getComponentID()
  {
    return componentID;
  }

  /**
   * Returns the component type.
   */
  public String getComponentType()
  {
    return componentType;
  }

  /**
   * Returns the major version.
   */
  public int getMajorVersion()
  {
    return majorVersion;
  }

  /**
   * Returns the minor version.
   */
  public int getMinorVersion()
  {
    return minorVersion;
  }

  /**
   * Returns the build version.
   */
  public String getBuild()
  {
    return build;
  }

  /**
   * Returns the component title.
   */
  public String getTitle()
  {
    return title;
  }

  /**
   * Returns the component description.
   */
  public String getDescription()
  {
    return desc;
  }

  /**
   * Returns the Vignette version.
   */
  public String getEpiVersion()
  {
    return epiVersion;
  }

  /**
   * Returns the vignette build version.
   */
  public int getEpiBuild()
  {
    return epiBuild;
  }

  /**
   * Sets the component ID.
   */
  protected void setComponentID(String componentID)
  {
    this.componentID = componentID;
  }

  /**
   * Sets the major version.
   */
  protected void setMajorVersion(int majorVersion)
  {
    this.majorVersion = majorVersion;
  }

  /**
   * Sets the minor version.
   */
  protected void setMinorVersion(int minorVersion)
  {
    this.minorVersion = minorVersion;
  }

  /**
   * Sets the build version.
   */
  public void setBuild(String build)
  {
    this.build = build;
  }

  /**
   * Sets the component title.
   */
  public void setTitle(String title)
  {
    this.title = title;
  }

  /**
   * Sets the component description.
   */
  public void setDescription(String desc)
  {
    this.desc = desc;
  }

  /**
   * Sets the Vignette version.
   */
  public void setEpiVersion(String epiVersion)
  {
    this.epiVersion = epiVersion;
  }

  /**
   * Sets the Vignette build.
   */
  public void setEpiBuild(int epiBuild)
  {
    this.epiBuild = epiBuild;
  }

  /***
   * Compares two descriptors by component type, component ID, major and
   * minor version, ignoring the build.
   * @param other descriptor to compare with
   * @return true if they match
   */
  public boolean equalsExcludingBuild(DescriptorID other)
  {
    // Compares the same fields as equals but without null checks or a class check. A null
    // componentType or componentID here, or a null other, throws NullPointerException.
    if (this == other)
    {
      return true;
    }
    if (!componentType.equals(other.componentType))
    {
      return false;
    }
    if (!componentID.equals(other.componentID))
    {
      return false;
    }
    if (majorVersion != other.majorVersion)
    {
      return false;
    }
    if (minorVersion != other.minorVersion)
    {
      return false;
    }
    return true;
  }

  /**
   * Type and ID are compared null-safely, along with both versions. Build, title, description and
   * the platform fields are ignored. Classes must match exactly, so a subclass never equals a
   * plain DescriptorID.
   */
  public boolean equals(Object other)
  {
    boolean returnValue = false;

    if (this == other)
    {
      returnValue = true;
    } else if ((other == null) || (this.getClass() != other.getClass()))
    {
      returnValue = false;
    } else
    {
      DescriptorID obj = (DescriptorID) other;
      returnValue = (((this.componentType == null) && (obj.componentType == null)) ||

      ((this.componentType != null) && (this.componentType.equals(obj.componentType)))) &&
          (((this.componentID == null) && (obj.componentID == null)) ||

          ((this.componentID != null) && (this.componentID.equals(obj.componentID)))) &&
          ((this.majorVersion == obj.majorVersion) && (this.minorVersion == obj.minorVersion));
    }

    return returnValue;
  }

  /**
   * Sums the fields equals compares, so equal descriptors hash alike. Versions 1.2 and 2.1 of the
   * same component collide.
   */
  public int hashCode()
  {
    int returnValue = 0;

    returnValue += (this.componentType != null) ? this.componentType.hashCode() : 0;
    returnValue += (this.componentID != null) ? this.componentID.hashCode() : 0;
    returnValue += this.majorVersion;
    returnValue += this.minorVersion;

    return returnValue;
  }
}
