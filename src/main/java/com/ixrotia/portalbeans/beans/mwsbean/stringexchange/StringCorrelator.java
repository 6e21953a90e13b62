package com.ixrotia.portalbeans.beans.mwsbean.stringexchange;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.TreeMap;

/**
 * A translation table for strings. If part of a string matches a known pattern, a supplied replacement
 * string will be returned in place of the matched text.
 */
public class StringCorrelator implements Serializable
{
    /**
     * Standard Serializable version UID.
     */
    private static final long serialVersionUID = -5049549065111392149L;

    /**
     * Root of the match tree. Each character maps to a CharacterBranch or a CharacterLeaf.
     * If it's a CharacterLeaf, we're done reading a character matcher.  If it's a CharacterBranch,
     * lookup the next character within the text.  String matches will be from root to a leaf.
     */
    private TreeMap map = new TreeMap();

    /**
     * This class can only read from one stream at a time. By setting the reader, and keeping it around for
     * later reference, we can track what we have read from before and where we are in the stream.
     */
    private transient MarkableReader reader = null;

    /**
     * The reader that was last supplied to setReader and is wrapped by reader.
     */
    private transient Reader rawReader = null;
    
    /**
     * This is the number of characters that the stream needs to be markable to in order for the table
     * to work.  If a bigger one is added, the table will change automatically
     */
    private int markSpaceRequired = 5;
    
    /**
     * If you have a match in the table and you are in the middle, here are the characters. They will be
     * read directly from this buffer.
     */
    private char[] subBuffer = null;
    
    /**
     * Currently read position in the subBuffer.
     */
    private int bufferPoint = 0;

    /**
     * Sets the reader to the correlator for use in this object. Care must be taken not to mix-and-match readers,
     * otherwise the results are undefined. If supplied reader does not equal the old stored reader, then the
     * previous stored reader will be closed.
     */
    public void setReader(Reader reader)
    {
        if (this.reader != null && this.rawReader.equals(reader))
        {
            return; // same stream, keep the existing wrapper and its position
        }
        if (this.reader != null && !this.reader.equals(reader))
        {
            try
            {
                // Closing the MarkableReader also closes the reader it wraps. Close failures are
                // ignored so the new reader is always installed.
                close();
            }
            catch (IOException e)
            {
                // Yeah, let's ignore this.
            }
        }
        // The limit of 256 caps markSpaceRequired. A pattern longer than 256 characters makes
        // mark() throw IOException on every read.
        this.reader = new MarkableReader(reader, 256); // Arbitrary max size!
        this.rawReader = reader;
    }
    
    
    /**
     * Adds a mapping from a matching String to a replacement String.
     * 
     * @param stringMatch String to match
     * @param value String to replace match with when found
     * @throws IndistinguishablePatternException If the string match overlaps an existing one
     */
    public void addMapping(String stringMatch, String value) throws IndistinguishablePatternException
    {
        // An empty pattern has no first character, so match[0] below throws
        // ArrayIndexOutOfBoundsException.
        char[] match = stringMatch.toCharArray();
        
        // The mark window must cover the longest pattern. It starts at 5 and only grows: adding a
        // 12-character pattern raises it to 12.
        markSpaceRequired = markSpaceRequired > match.length ? markSpaceRequired : match.length;
        // We're keeping track of the max pattern size here
        
        if (match.length == 1) // One character pattern is special due to the way I'm handling this
        {
            // Rejects a one-character pattern when a longer pattern already starts with that
            // character.
            if (map.get(new Character(match[0])) instanceof CharacterBranch)
            {
                throw new IndistinguishablePatternException("Match is the same as part of existing Branch.");
            }

            // Adding the same single character again replaces its value.
            map.put(new Character(match[0]), new CharacterLeaf(value));
        }
        else                                        
        {            
            CharacterKey key = (CharacterKey) map.get(new Character(match[0]));            
            // A one-character pattern already claims this first character, so a longer pattern
            // starting with it is rejected.
            if (key instanceof CharacterLeaf)
            {
                throw new IndistinguishablePatternException("Branch contains an existing Match.");
            }
            
            CharacterBranch branch;
            if (key == null)
            {
                branch = new CharacterBranch();
                map.put(new Character(match[0]), branch);
            }
            else
            {
                branch = (CharacterBranch) key;
            }
            
            // Starts at 1 because this map already consumed match[0].
            branch.addSubMatch(match, 1, value);
        }
    }    
    
    /**
     * Gets an conversion for a matching value.
     * 
     * @param reader The reader to translate
     * @return The translated characters, or null if no translation occurred.
     * @throws IOException If there is a problem reading from the reader.
     */
    private char[] getMatch(MarkableReader reader) throws IOException
    {
        // Marked before the first read, so an unmatched prefix can be replayed. At most
        // markSpaceRequired characters are read while trying a match.
        reader.mark(markSpaceRequired);
        char[] retVal=null;

        int val = reader.read();
        if(val != -1)
        {            
            
            CharacterKey inner = (CharacterKey) map.get(new Character((char) val));
            if (inner != null) // the first character starts a known pattern
            {     
                // On success the matched characters stay consumed, and only the replacement is
                // returned.
                retVal = inner.getValue(reader);
            }
        }
        
        if (retVal == null && val!=-1) // no match found, so go back to the mark
        // unless the stream is empty...in which case we don't want to reset
        {
            // The reader is back at the first character, which read() then passes through
            // unchanged.
            reader.reset();
        }
        return retVal;
            
    }
    
    /* (non-Javadoc)
     * @see java.io.Reader#close()
     */
    public void close() throws IOException
    {
        // Requires setReader() first. reader is transient, so a deserialized correlator has none
        // until it is set.
        reader.close();
    }
    
    /* (non-Javadoc)
     * @see java.io.Reader#read(char []cbuf, int start, int len)
     */
    public int read(char[] cbuf, int start, int len) throws IOException
    {
        // Same character-by-character loop as MarkableReader.read(char[], int, int). Replacements
        // are expanded as they are read.
        int offset = 0;   // offset from start of where to read in the array cbuf
        int c = read();   // read first data read in
        
        if(c == -1) // nothing left to read
        {
            return -1;
        }
        
        do
        {
            
            cbuf[start + offset] = (char) c;
            offset++;
        
            if(offset >= len) // reading done
            {
                return offset;
            }
            c = read();
        }
        while(c != -1); // repeat until either done pattern has been read or the stream is out of characters.
        
        return offset;
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read(char[] cbuf)
     */
    public int read(char[] cbuf) throws IOException
    {
        return read(cbuf, 0, cbuf.length);
    }

    /* (non-Javadoc)
     * @see java.io.Reader#read()
     */
    public int read() throws IOException
    {
        // Replacement characters are served one per call before the next match is tried.
        if(subBuffer != null) // returning character from prefetched buffer
        {
            int retVal = subBuffer[bufferPoint++];
            if(bufferPoint >= subBuffer.length) // at the end, send in for more again next call
            {
                // The leaf's array is only read here and is never modified.
                subBuffer = null;
            }
            return retVal;
        }
        else // no translation in progress, go to see what, if anything we can grab
        {
            subBuffer = getMatch(reader);
            if (subBuffer == null) // no match, it's ready to pass through
            {
                // No pattern starts here, so exactly one original character passes through. The
                // next call tries to match again from the following character.
                return reader.read();
            }
            else    // found one!
            {
                bufferPoint = 0;
                // Recursion serves the first replacement character from subBuffer.
                return read();
            }
        }
    }

}
