/*
 * Copies every character written into two writers, the wrapped one first and then the branch, so
 * one stream of output is captured a second time.
 */
package com.ixrotia.mws.service.version1_0.soap;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public class BranchedFilterWriter extends FilterWriter{

    private Writer other;
    
    public BranchedFilterWriter(Writer out, Writer other){
        super(out);
        this.other = other;
    }

    public void write(char cbuf[], int off, int len) throws IOException{
        super.write(cbuf,off,len);
        other.write(cbuf,off,len);
    }
        
    public void write(int c)
            throws IOException{
        super.write(c);
        other.write(c);
    }
    
    public void write(String str, int off, int len)
            throws IOException{
        super.write(str,off,len);
        other.write(str,off,len);
    }
    
    public void flush()
            throws IOException{
        super.flush();
        other.flush();
    }
    
    /**
     * Closes the primary writer before the branch, so if the primary close throws, the branch is
     * left open.
     */
    public void close()
            throws IOException{
        super.close();
        other.close();
    }
}
