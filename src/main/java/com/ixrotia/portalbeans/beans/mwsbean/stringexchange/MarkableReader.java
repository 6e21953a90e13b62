package com.ixrotia.portalbeans.beans.mwsbean.stringexchange;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A class that keeps a buffer around for mark / reset functionality. Is a replacement for the BufferedReader.
 */
public class MarkableReader extends FilterReader
{
    /**
     * Array storing all the information we need to process this reader
     */
    private char[] innerBuffer;
    
    /**
     * Index in innerBuffer of the character where the current mark was
     */
    private int markPoint = 0;
    
    /**
     * Index in innerBuffer where we will read from next
     */
    private int readPoint = 0;
    
    /**
     * Index in innerBuffer where we will write to next
     */
    private int writePoint = 0;
    
    /**
     * Set to true if we have reset past the mark point or if we have made the 
     * innerBuffer cycle past the mark point to write information not associated with the mark.
     */
    private boolean markInvalid = true;
    
    /**
     * The maximum number of characters of one mark + one reset that can be made
     * operating constantly.  Less may be passed to the mark...greater will cause data to be lost.
     */
    private int maxMarkLength;

    /**
     * End of stream is coming up in the buffer, but we have already gotten
     * the data and there is no mark data remaining.  This case must be special
     * cased so we don't reread into a stream that has no more data to give.
     */
    private boolean gotRemainingData = false;
    
    /**
     * The end of the stream has been reached.
     */
    private boolean eos = false;

    /**
     * Constructor
     * @param in A Reader to be wrapped
     * @param maxMarkSize The maximum number of characters that can be mark()ed (and reset())
     */
    public MarkableReader(Reader in, int maxMarkSize)
    {
        // markInvalid starts true, so reads go straight to the wrapped reader until the first
        // mark().
        super(in);
        innerBuffer = new char[maxMarkSize + 1]; // the extra character ensures writing markSize
            // characters after a mark post wrap-around still wont trash over the characters
            // we are interested in remembering for the possible reset.
        this.maxMarkLength = maxMarkSize;
    }

    /* (non-Javadoc)
     * @see java.io.FilterReader#mark(int)
     */
    public void mark(int readAheadLimit) throws IOException
    {
        // Zero or negative limits are an argument error. Limits larger than the buffer was sized
        // for are an IOException.
        if (readAheadLimit <= 0)
        {
            throw new IllegalArgumentException("Mark length must be greater than 0");
        }
        if (readAheadLimit > maxMarkLength)
        {
            throw new IOException("Maximum mark length exceeded");
        }

        // Characters between the previous mark and readPoint may be overwritten from here on.
        markPoint = readPoint;  // new mark point .. just what we are going to next read from

        // After the wrapped reader has reported end of stream, nothing more is read. The buffer
        // already holds everything left.
        if (!gotRemainingData) // still have some mark space remaining
        {

            int virtualWritePoint = writePoint;  // need to know where we are actually going
                // to write before knowing if we need to read more or not.
            if (writePoint < readPoint)  // well, it doesn't fit in the buffer if they are the 
                    // same or if this one is less... so take the difference from here to 
                    // the right edge of the buffer and mark that there is this much space
                    // left...filling in the rest will mean scooting over the exisiting data
                    // for our few remaining.  (basically, there are fancier ways to do this
                    // but they are a pain and not needed right now)
            {
                virtualWritePoint += innerBuffer.length;
                
            }
            
            // we don't want to trash a portion of the buffer that our mark will need to
            // come back to...so if the available space (virtual write point - read point)
            // is not large enough to hold the mark data just "read" records from the stream
            // to fill the buffer up.
            int extraToRead = readAheadLimit - (virtualWritePoint - readPoint);
            // The shortfall between the limit and what is already buffered. For example, readPoint
            // 3, writePoint 5 and limit 5 give 2 buffered characters and 3 to read.
            if (extraToRead > 0)
            {
                int extraRead;
                
                // second case to worry about: read point (mark point) and write point are the
                // same after an eos.  That's why we save teh buffer so we have to reread
                // from the stream at all.
                //Case is extraToread is small enough to fit without wrapping.
                if (extraToRead + writePoint <= innerBuffer.length)
                {
                    // The whole shortfall fits before the right edge of innerBuffer.
                    extraRead = super.read(innerBuffer, writePoint, extraToRead);
                    
                    // make sure all data left in the stream is saved...if not, then the buffer
                    // will never be reread from the stream.
                    if (extraRead == -1) 
                    {
                        extraRead = 0;
                        gotRemainingData = true;
                    }
                }
                else // there isn't enough in this half of the circular buffer, so use some
                        // of the front.
                {
                    // Wrapping case, with length 257, writePoint 255 and extraToRead 4: 2
                    // characters go into [255,257), 2 into [0,2), and writePoint becomes 259 % 257
                    // = 2.
                    extraRead = super.read(innerBuffer, writePoint, innerBuffer.length - writePoint);
                    
                    // make sure all data left in the stream is saved...if not, then the buffer
                    // will never be reread from the stream.
                    if (extraRead == -1)
                    {
                        extraRead = 0;
                        gotRemainingData = true;
                    }
                    
                    // if we didn't finish with the read of the first block, leave the second
                    // half alone and complete the first.
                    if (extraRead == innerBuffer.length - writePoint) 
                    {
                        // Continues at index 0, so buffered data stays in order around the wrap.
                        int extraReadRest = super.read(innerBuffer, 0, extraToRead - extraRead);
                        
                        // make sure all data left in the stream is saved...if not, then the buffer
                        // will never be reread from the stream.
                        if (extraReadRest == -1)
                        {
                            gotRemainingData = true;
                        }
                        else
                        {
                            extraRead += extraReadRest;
                        }
                    }
                }
                writePoint += extraRead;
                // Keeps writePoint below innerBuffer.length after a wrap.
                writePoint %= innerBuffer.length;
            }
            // Set even when nothing new was read, so reset() can return to markPoint.
            markInvalid = false;
            if (gotRemainingData && readPoint == writePoint)
            {
                // The stream ended with nothing buffered past the mark.
                eos = true;
            }
        }
        // else do nothing to the buffer, we are at the end in the case that gotRemainingData
        // is true (we already read the last bit out of this reader)
    }

    /* (non-Javadoc)
     * @see java.io.FilterReader#markSupported()
     */
    public boolean markSupported()
    {
        return true;
    }

    /* (non-Javadoc)
     * @see java.io.FilterReader#reset()
     */
    public void reset() throws IOException
    {
        // The mark is lost only when the buffer was drained before end of stream. After end of
        // stream the buffer is kept for replay.
        if (markInvalid)   // have we gone past alot of information in the inner buffer and
       // read into the main buffer a bunch of information that was right after the mark pointer.
       // At least we noticed
        {
            throw new IOException("Mark point forgotton");
        }

        // Nothing is discarded. The same buffered characters are served again.
        readPoint = markPoint;
        
        if(eos && readPoint != writePoint) 
        {
            // The stream is gone, but there is still data left, so don't let it think the stream 
            // went away quite yet.
            eos = false;
        }
    }
    
    
    /**
     * Pulls one character at a time through read(), so buffered and streamed data keep their
     * order. Returns -1 only if nothing was available. Otherwise it returns the count, which may
     * be below len at end of stream.
     */
    public int read(char[] cbuf, int start, int len) throws IOException
    {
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

    public int read(char[] cbuf) throws IOException
    {
        return read(cbuf, 0, cbuf.length);
    }

    public int read() throws IOException
    {
        // After end of stream with the buffer drained, the wrapped reader is not touched again.
        if(gotRemainingData && eos)
        {
            // one answer for all circumstances
            return -1;
        }
        
        if (markInvalid) // still reading from the main stream
        {
            // this turns out will be the same number
            return super.read();
        }
        else // still can be read from the inner buffer.
        {
            // A char widens to 0..65535, so buffered data never yields -1. End of stream comes
            // only through eos.
            int retVal = innerBuffer[readPoint++];
            if (readPoint == innerBuffer.length) // cycle around
            {
                readPoint = 0;
            }
            // Equal pointers mean the buffer is drained. A later reset() works only if the stream
            // had already ended.
            if(readPoint == writePoint)
            {
                setMarkInvalid();
            }
            return retVal;
        }
        
    }

    public boolean ready() throws IOException
    {
        // Buffered characters count as ready without asking the wrapped reader.
        return !markInvalid || super.ready();
    }

    public long skip(long n) throws IOException
    {
        
        if (markInvalid) // what we are doing next does not affect this...leave this just to the big reader.
        {
            return super.skip(n);
        }
        else
        {
            int virtualWritePoint = writePoint;
            if (writePoint < readPoint)  // well, it doesn't fit in the buffer if they are the 
                    // same or if this one is less... so take the difference from here to 
                    // the right edge of the buffer and mark that there is this much space
                    // left...filling in the rest will mean scooting over the exisiting data
                    // for our few remaining.  (basically, there are fancier ways to do this
                    // but they are a pain and not needed right now)
            {
                virtualWritePoint += innerBuffer.length;
                
            }
            // Strictly greater: skipping exactly the buffered count takes the else branch, so the
            // buffer is invalidated just as read() does on draining it.
            if ((virtualWritePoint - readPoint) > n)  // still in the inner buffer
            {
                readPoint += n;
                readPoint %= innerBuffer.length;
                return n;
            }
            else  // need to read into actual stream, will not do in-buffer only
            {
                // With 3 characters buffered and n = 10, the 3 are dropped, 7 are skipped in the
                // stream, and the result is that skip's return plus 3.
                int skipLength = virtualWritePoint - readPoint;
                setMarkInvalid();
                return super.skip(n - skipLength) + skipLength;
            }
        }
    }

    /**
     * totally completely invalidate the mark
     */
    private void setMarkInvalid()
    {
        // Once the stream has ended, the buffer holds the only copy of the remaining data. It is
        // kept for reset() and only eos is raised. Otherwise the buffer is emptied and reads go
        // back to the stream.
        if(gotRemainingData)
        {
            eos = true;
        }
        else
        {
            markInvalid = true;
            readPoint = 0;
            writePoint = 0;
        }
    }
}
