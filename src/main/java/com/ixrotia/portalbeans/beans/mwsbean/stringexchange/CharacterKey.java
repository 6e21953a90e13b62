package com.ixrotia.portalbeans.beans.mwsbean.stringexchange;

import java.io.IOException;
import java.io.Serializable;

/**
 * A character-keyed node (branch or leaf) in the Display String table.
 */
public interface CharacterKey extends Serializable
{

    /**
     * Serialization reads serialVersionUID declared in each class itself, so CharacterBranch and
     * CharacterLeaf rely on their own constants.
     */
    final long serialVersionUID = -5953478049826747261L;

    /**
     * Returns a value for the translation of the chars read in from the reader,
     * or null if no value exists.
     * 
     * @param reader The chars to translate.
     * @return A translated value, or null.
     * @throws IOException If there is a problem reading the reader.
     */
    public char[] getValue(MarkableReader reader) throws IOException;
}
