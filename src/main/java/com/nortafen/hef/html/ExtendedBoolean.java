package com.nortafen.hef.html;

import java.io.Serializable;

/**
 * A three-valued boolean: true, false or unknown. Unknown is stored as value false with unknown =
 * 1, so equals and hashCode must use both fields.
 */
public class ExtendedBoolean implements Serializable {
    /**
     *  The <code>ExtendedBoolean</code> corresponding to the primitive
     *  value <code>true</code>.
     */
    public static final ExtendedBoolean TRUE = new ExtendedBoolean(true); 

    /**
     *  The <code>ExtendedBoolean</code> corresponding to the primitive
     *  value <code>false</code>.
     */
    public static final ExtendedBoolean FALSE = new ExtendedBoolean(false);

    /**
     * A null literal cannot be a boolean, so this calls the String constructor and yields the
     * unknown state.
     */
    public static final ExtendedBoolean UNKNOWN = new ExtendedBoolean(null);
    
    /**
     * Whether this <code>ExtendedBoolean</code> represents an unknown value.
     * 
     * @serial
     */
	private int unknown = 0;

    /**
     * The <code>Class</code> object representing the type
     * <code>ExtendedBoolean</code>.
     */ 
    public static final Class TYPE = new ExtendedBoolean(true).getClass();

    /**
     * The value of the <code>Boolean</code>.
     *
     * @serial
     */
    private boolean value;

	/**
	 * Keep unchanged so existing serialized instances still deserialize.
	 */
	private static final long serialVersionUID = -3665804199014368530L;


    /**
     *  Allocates a <code>ExtendedBoolean</code> object representing the
     *  <code>boolean</code> argument.
     *
     *  @param   value   the value of the <code>ExtendedBoolean</code>.
     */
    public ExtendedBoolean(boolean value) {
        this.value = value;
        unknown = 0;
    }

    /**
     * Allocates a <code>ExtendedBoolean</code> object representing the value
     * <code>true</code> if the string argument is equal, ignoring case, to the
     * string <code>"true"</code>, and an unknown value if the string argument
     * is <code>null</code>.<p>
     * Example:  <code>new ExtendedBoolean("True")</code> produces a 
     *           <code>ExtendedBoolean</code> object that represents 
     *           <code>true</code>.<br>
     *           <code>new ExtendedBoolean("yes")</code> produces a 
     *           <code>ExtendedBoolean</code> object that represents 
     *           <code>false</code>.
     *
     * @param s   the string to be converted to a <code>Boolean</code>.
     */
    public ExtendedBoolean(String s) {
		// Null means unknown. Any other string is known, and is true only if it equals "true"
		// ignoring case, so "yes" gives false.
		if ( s == null )
		{
			this.value = false;
			this.unknown = 1;
			return;
		}
		this.value = toBoolean(s);
        unknown = 0;
    }

    /** Returns the value of this <code>Boolean</code> object 
     *  as a boolean primitive.
     *  @return  the primitive <code>boolean</code> value of this object.
     */
    public boolean booleanValue() {
		// Returns false for an unknown value; compare against UNKNOWN to tell it apart from FALSE.
		return value;
    }

    /**
     * Returns the <code>Boolean</code> value corresponding to the specified
     * <code>String</code>. 
     *
     *  @param s The string.
	 *  @return the <code>Boolean</code> value represented by the string.
     */
	public static ExtendedBoolean valueOf(String s) {
		// Returns the shared constants, never new instances; null maps to UNKNOWN.
		ExtendedBoolean temp=UNKNOWN;
		if(s!=null)
			temp = (ExtendedBoolean.toBoolean(s)) ? TRUE : FALSE;
		return temp;
    }

    /** Returns a <code>String</code> object representing the value of this
     *  <code>ExtendedBoolean</code>.
     *  @return <code>"unknown"</code> if the value is unknown, otherwise
     *          <code>"true"</code> or <code>"false"</code>.
     */
    public String toString() {
		String temp="unknown";
		if(unknown==0)
			temp = (value) ? "true" : "false";
		return temp;
    }

	/**
	 * Returns a hash code for this object.
	 */
    public int hashCode() {
		// Unknown hashes to 1243, distinct from 1231 for true and 1237 for false, matching equals.
		int temp=1243;
		if(unknown==0)
			temp=(value) ? 1231 : 1237;
		return temp;
    }

    /**
     * Returns <code>true</code> if and only if the argument is
     * not <code>null</code>, and is an <code>ExtendedBoolean</code> object that represents 
     * the same <code>boolean</code> value and unknown state as this object.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ExtendedBoolean) {
            // Comparing unknown too keeps UNKNOWN from equalling FALSE, since both hold value
            // false.
            return value == ((ExtendedBoolean)obj).booleanValue() && unknown == ((ExtendedBoolean)obj).unknown;
        }
        return false;
    }
    
    /**
     * Returns <code>true</code> if the system property with the given name
     * equals, ignoring case, <code>"true"</code>.
     * @param   propertyName the property name.
     * @return the <code>boolean</code> property gotten.
     */
    public static boolean getBoolean(String propertyName) {
		boolean result = false;
        try {
	        // System.getProperty throws NullPointerException for a null name and
	        // IllegalArgumentException for an empty one; both leave the result false.
	        result = (ExtendedBoolean.toBoolean(System.getProperty(propertyName)));
	    } catch (IllegalArgumentException e) {
	    } catch (NullPointerException e) {
	    }
        return result;
    }

	private static boolean toBoolean(String name) {
		// Null-safe; only "true" in any case is true.
		return ((name != null) && name.equalsIgnoreCase("true"));
	}  
}
