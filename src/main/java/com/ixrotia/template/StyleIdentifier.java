package com.ixrotia.template;

import com.ixrotia.uid.UniqueIDFactory;

import java.io.File;
import java.io.Serializable;

/**
 * Lightweight representation of a style.
 */
public class StyleIdentifier  implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -8144023289460362590L;

	private String	styleUID;
	private String	templateUID;
	private String	title;
	private String	primaryFilename;
	private String	description;
	private String	friendlyID;
	private boolean	system = false;
	private boolean	visible = true;
	private boolean	applyTemplateHeader = false;
	private boolean	templateDefault = false;

	/**
	 * Create a style identifier with a newly generated style uid.
	 */
	public StyleIdentifier()
	{
		// The template UID stays null until set. getRelativePath would then contain the text
		// "null".
		this(null, UIDFixer.fix(UniqueIDFactory.makeUID()), null, null, null);
	}

	public StyleIdentifier(String templateUID)
	{
		this(templateUID, UIDFixer.fix(UniqueIDFactory.makeUID()), null, null, null);
	}
	
	public StyleIdentifier(String templateUID, String title, String description, String primaryFilename)
	{
		this(templateUID, UIDFixer.fix(UniqueIDFactory.makeUID()), title, description, primaryFilename);
	}

	/**
	 * Only these five fields are set. The friendly ID stays null, and the flags keep their
	 * defaults: not system, visible, no template header, not template default.
	 */
	public StyleIdentifier(String templateUID, String styleUID, String title, String description, String primaryFilename)
	{
		this.templateUID = templateUID;
		this.styleUID = styleUID;
		this.title = title;
		this.description = description;
		this.primaryFilename = primaryFilename;
	}

	/**
	 * Get the style uid.
	 *
	 * @return the style uid.
	 */
	public String getStyleUID()
	{
		return styleUID;
	}

	/**
	 * Get the template id of the style.
	 *
	 * @return the template id of the style.
	 */
	public String getTemplateUID()
	{
		return templateUID;
	}

	/**
	 * Get the description.
	 *
	 * @return the description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Get the title.
	 *
	 * @return the title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Get the primary filename.
	 *
	 * @return the primary filename.
	 */
	public String getPrimaryFilename()
	{
		return primaryFilename;
	}

	/**
	 * Get the path of the style directory relative to the portal root.
	 *
	 * @return the directory path.
	 */
	public String getRelativePath()
	{
		StringBuffer sb = new StringBuffer(50);
		// Example: template "T1" and style "S1" give "templates/T1/S1/" where the separator is
		// "/", and "templates\T1\S1\" where it is "\". The trailing separator lets a filename be
		// appended directly.
		sb.append("templates").append(File.separator).append(templateUID).append(File.separator).append(styleUID).append(File.separator);
		return sb.toString();
	}

	/**
	 * Indicates whether style is system or not.
	 *
	 * @return whether style is system or not.
	 */
	public boolean isSystem()
	{
	    return system;
	}

	/**
	 * Indicates whether style is visible or not.
	 *
	 * @return whether style is visible or not.
	 */
	public boolean isVisible()
	{
	    return visible;
	}

    /**
     * Get the friendly id.
     *
     * @return a friendly id.
     */
    public String getFriendlyID() {
		return friendlyID;
	}

    /**
     * Get the apply template header.
     *
     * @return the apply template header.
     */
    public boolean getApplyTemplateHeader() {
		return applyTemplateHeader;
	}

    /**
     * Get the applied to template.
     *
     * @return the template default.
     */
    public boolean getTemplateDefault() {
		return templateDefault;
	}

	/**
	 * Set the style uid.
	 *
	 * @param styleUID the style uid.
	 */
	public void setStyleUID(String styleUID)
	{
		// The relative path is built from the UIDs, so changing either one moves it.
		this.styleUID = styleUID;
	}

	/**
	 * Set the template uid.
	 *
	 * @param templateUID the template uid.
	 */
	public void setTemplateUID(String templateUID)
	{
		this.templateUID = templateUID;
	}

	/**
	 * Set the description.
	 *
	 * @param description the description.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Set the title.
	 *
	 * @param title the title.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Set the primary filename.
	 *
	 * @param primaryFilename the primary filename.
	 */
	public void setPrimaryFilename(String primaryFilename)
	{
		this.primaryFilename = primaryFilename;
	}

	/**
	 * Set the friendly id.
	 *
	 * @param friendlyID the friendly id.
	 */
	public void setFriendlyID(String friendlyID)
	{
		this.friendlyID = friendlyID;
	}

	/**
	 * Set the apply template header.
	 *
	 * @param applyTemplateHeader the apply template header.
	 */
	public void setApplyTemplateHeader(boolean applyTemplateHeader)
	{
		this.applyTemplateHeader = applyTemplateHeader;
	}

	/**
	 * Set the apply to template.
	 *
	 * @param templateDefault the template default.
	 */
	public void setTemplateDefault(boolean templateDefault)
	{
		this.templateDefault = templateDefault;
	}

	/**
	 * Set if style is system or not.
	 *
	 * @param system a true/false value indicating if the style is system or not.
	 */
	public void setSystem(boolean system)
	{
		this.system = system;
	}

	/**
	 * Set if style is visible or not.
	 *
	 * @param visible a true/false value indicating if the style is visible or not.
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
}
