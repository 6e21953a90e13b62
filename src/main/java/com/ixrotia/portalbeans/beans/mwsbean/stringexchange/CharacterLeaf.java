package com.ixrotia.portalbeans.beans.mwsbean.stringexchange;

import java.io.IOException;

/**
 * A leaf that contains a string value.
 */
public class CharacterLeaf implements CharacterKey
{
    static final long serialVersionUID = 5367310573680215044L;
    
    /**
     * The string value to return.
     */
    private char[] value;

    /**
     * @param value The value to be returned by this leaf.
     */
    public CharacterLeaf(String value)
    {
        super();
        // Converted once at construction. A null value throws NullPointerException here.
        this.value = value.toCharArray();
    }
    
    /*-----------------------------------------------------------------
     * Accessor Methods
     *-----------------------------------------------------------------*/

    /**
     * @return the value that this leaf returns when requested
     * @see com.ixrotia.portalbeans.beans.mwsbean.stringexchange.CharacterKey#getValue(MarkableReader)
    */
    public char[] getValue(MarkableReader ignore) throws IOException
    {
        // Nothing is read: the parent branch has already consumed the match's last character.
        // Every call returns this same array.
        return value;
    }
}
