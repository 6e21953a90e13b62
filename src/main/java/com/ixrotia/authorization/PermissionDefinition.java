/*
 * Holds a definition's ID, title and default access value, all fixed at construction. equals and
 * hashCode use only the ID, so two definitions with the same ID but different titles or defaults
 * count as the same in lists and sets.
 */
package com.ixrotia.authorization;

public abstract class PermissionDefinition
{
  private String title = null;
  private boolean defaultValue = false;
  private String definitionID = null;
    
  protected PermissionDefinition(String definitionID,
      String title,
      boolean defaultValue)
  {
    this.definitionID = definitionID;
    this.title = title;
    this.defaultValue = defaultValue;
  }

  public String getTitle()
  {
    return title;
  }
  
  public String getID()
  {
    return definitionID;
  }
  
  public boolean getDefaultValue()
  {
    return defaultValue;
  }

    public String toString()
    {
	// Example: ID "read", title "Read" and default true give "DefinitionID: read Title: Read
	// DefaultValue: true".
	StringBuffer buffer = new StringBuffer();
	buffer.append("DefinitionID: ");
	buffer.append(definitionID);
	buffer.append(" Title: ");
	buffer.append(title);
	buffer.append(" DefaultValue: ");
	buffer.append(defaultValue);

	return buffer.toString();
    }
    
    public boolean equals(Object definition)
    {
        return (definition != null && (definition instanceof PermissionDefinition))?
                definitionID.equals(((PermissionDefinition)definition).definitionID):
                false;
    }

    public int hashCode()
    {
        return definitionID.hashCode();
    }
}
