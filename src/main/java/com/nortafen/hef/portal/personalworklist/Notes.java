/*
 * Holds one note's text, date and author as a mutable value, with a text getter that never returns
 * null.
 */
package com.nortafen.hef.portal.personalworklist;

import java.util.Date;

public class Notes {
	private String mNotes;
	private Date mNoteDate;
	private String mAuthor;
	
	public Notes(String notes, Date noteDate, String author){
		this.mNotes = notes;
		this.mNoteDate = noteDate;
		this.mAuthor = author;
	}
	
	public String getNotes(){

		// Hands back an empty string in place of null so callers can use the text directly; date
		// and author are returned exactly as stored and may be null.
		return mNotes == null ? "" : mNotes;

	}
	
	public Date getNoteDate(){
		return mNoteDate;
	}
	
	public String getAuthor(){
		return mAuthor;
	}
	
	public void setNotes(String value){
			this.mNotes = value;
	}
	
	public void setNoteDate(Date value){
		this.mNoteDate = value;
	}
	
	public void setAuthor(String value){
		this.mAuthor = value;
	}
}
