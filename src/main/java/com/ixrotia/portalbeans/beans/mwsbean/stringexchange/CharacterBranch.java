package com.ixrotia.portalbeans.beans.mwsbean.stringexchange;

import java.io.IOException;
import java.util.TreeMap;

/**
 * A character switch keyed by a character.
 */
public class CharacterBranch implements CharacterKey
{
    static final long serialVersionUID = -8840281953404877499L;
    
    /**
     * Contains Characters (key), and CharacterKey objects (value): either a further
     * CharacterBranch or a CharacterLeaf holding the replacement value.
     */
    private TreeMap map = new TreeMap();
    
    /**
     * Adds a new match in the Display String being translated.
     * 
     * @param match The match up to this point (including this branch, which will be next)
     * @param pos The current position in the array
     * @param value The returned value
     * @throws IndistinguishablePatternException If an un-distinguishable match is received
     */
    public void addSubMatch(char[] match, int pos, String value) throws IndistinguishablePatternException
    {
        // When pos is the last index of match, the final character gets a leaf here. Otherwise the
        // walk goes one branch deeper.
        if (match.length == pos + 1) // I'm at the end
        {
            // A leaf cannot sit where a longer pattern already branches. For example, adding "ab"
            // after "abc" would hide "abc".
            if (map.get(new Character(match[pos])) instanceof CharacterBranch)
            {
                throw new IndistinguishablePatternException("Match is the same as part of existing Branch.");
            }
            
            // An existing leaf under the same character is replaced, so adding the same pattern
            // again overwrites its value.
            map.put(new Character(match[pos]), new CharacterLeaf(value));
        }
        else
        {
            CharacterKey key = (CharacterKey) map.get(new Character(match[pos]));
            // A shorter pattern already ends at this character, so a longer one through it could
            // never be reached.
            if (key instanceof CharacterLeaf)
            {
                throw new IndistinguishablePatternException("Branch contains an existing Match.");
            }
            
            CharacterBranch branch;
            if (key == null)
            {
                branch = new CharacterBranch();
                map.put(new Character(match[pos]), branch);
            }
            else
            {
                branch = (CharacterBranch) key;
            }
            
            // Each level handles one character, so the recursion depth equals the number of
            // characters left in match.
            branch.addSubMatch(match, pos + 1, value);
        }
    }
    
    /**
     * Evaluates a reader to see if it continues past this branch and returns the result.
     * 
     * @param reader The reader to evaluate
     * @return A char[] of the translated value, or null if no value is found.
     * @throws IOException If there is a problem reading the reader
     */
    public char[] getValue(MarkableReader reader) throws IOException
    {
        // Consumes one character per level. The caller resets the reader when null comes back.
        int val = reader.read();
        
        if (val == -1) // No characters are left... no matches now!
        {
            return null;
        }
        
        CharacterKey inner = (CharacterKey) map.get(new Character((char) val));
        if (inner == null) // No sub characters match what we found... no matches now!
        {
            return null;
        }
        else // there are sub characters that match.. let's check them out.
        {
            return inner.getValue(reader);
        }
    }
}
