package com.nortafen.hef.portlet.personalworklist;

import java.util.Date;

/**
 * 
 * A note with its date and author.
 *
 */
public class Notes 
{
	/**
	 * Fields keep the references passed in, unchecked, so any of them may be null.
	 */
	private String mNotes;
	private Date mNoteDate;
	private String mAuthor;

    /**
     * Creates a note from its text, date and author.
     */
    public Notes(String notes, Date notedate, String author) 
    {
    	this.mNotes = notes;
    	this.mNoteDate = notedate;
    	this.mAuthor = author;
    }

	/**
	 * @return the notes, or an empty string if none are set
	 */
	public String getNotes() 
	{
		// Only the text gets an empty-string default. getNoteDate and getAuthor may return null,
		// and a null date makes NoteComparator throw.
		return mNotes==null?"":mNotes;
	}

	/**
	 * @return the noteDate
	 */
	public Date getNoteDate() 
	{
		return mNoteDate;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() 
	{
		return mAuthor;
	}

	/**
	 * @param notes the notes to set
	 */
	public void setNotes(String notes) 
	{
		this.mNotes = notes;
	}

	/**
	 * @param noteDate the noteDate to set
	 */
	public void setNoteDate(Date noteDate) 
	{
		this.mNoteDate = noteDate;
	}

	/**
	 * @param author the author to set
	 */
	public void setAuthor(String author) 
	{
		this.mAuthor = author;
	}
    
}
