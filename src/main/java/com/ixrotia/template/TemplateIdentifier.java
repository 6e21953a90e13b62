package com.ixrotia.template;

import com.ixrotia.uid.UniqueIDFactory;

import java.io.Serializable;

/**
 * Lightweight representation of the template.
 */
public class TemplateIdentifier implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 4930199407992112277L;

	private String	templateUID;
	private String	title;
	private String	type;
	private String	header;
	private String	description;
	private String	friendlyID;
	private boolean	system = false;
	private boolean	visible = true;

	/**
	 * Create a template identifier with a newly generated template uid.
	 */
	public TemplateIdentifier()
	{
		// Generates a fresh UID. Title, description and type stay null.
		this(UIDFixer.fix(UniqueIDFactory.makeUID()), null, null, null);
	}

	/**
	 * Create a template identifier with a newly generated template uid.
	 */
	public TemplateIdentifier(String title, String description, String type)
	{
		// Arguments are title, description, type. The four-argument constructor takes the UID
		// first.
		this(UIDFixer.fix(UniqueIDFactory.makeUID()), title, description, type);
	}

	/**
	 * Header and friendly ID stay null, and the flags keep their defaults: not system, visible.
	 */
	public TemplateIdentifier(String uid, String title, String description, String type)
	{
		templateUID = uid;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * Get the template uid.
	 *
	 * @return the template uid.
	 */
	public String getTemplateUID()
	{
		return templateUID;
	}

	/**
	 * @return The description.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return The title.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return The type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Get the header.
	 *
	 * @return The header.
	 */
	public String getHeader()
	{
		return header;
	}

    /**
     * Get the friendly id.
     *
     * @return the friendly id.
     */
    public String getFriendlyID() {
       return friendlyID;
    }

    /**
     * Indicates if template is system or not.
	 *
   	 * @return whether template is system or not.
     */
    public boolean isSystem() {
    	return system;
    }

    /**
     * Indicates is template is visible or not.
     *
     * @return whether template is visible or not.
     */
    public boolean isVisible() {
		return visible;
    }

	/**
	 * Set the template uid.
	 *
	 * @param uid The template uid.
	 */
	public void setTemplateUID(String uid)
	{
		this.templateUID = uid;
	}

	/**
	 * Set the description.
	 *
	 * @param description The description.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Set the title.
	 *
	 * @param title The title.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Set the type.
	 *
	 * @param type The type.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Set the header.
	 *
	 * @param header The header.
	 */
	public void setHeader(String header)
	{
		this.header = header;
	}

    /**
     * Set the friendly id.
	 *
   	 * @param friendlyID The friendly id.
     */
    public void setFriendlyID(String friendlyID) {
		this.friendlyID = friendlyID;
    }

    /**
     * Set the system flag.
     * <code>true</code> if the template is maintained by the system, <code>false</code> otherwise.
     *
   	 * @param system The system flag.
     */
    public void setSystem(boolean system) {
		this.system = system;
    }

    /**
     * Set the visible flag.
	 *
   	 * @param visible The visible flag.
     */
    public void setVisible(boolean visible) {
		this.visible = visible;
    }
}
