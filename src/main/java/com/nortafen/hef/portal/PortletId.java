/*
 * Describes one portlet. Its id and title are fixed at construction; the friendly id, description
 * and type id stay null until their setters are called.
 */
package com.nortafen.hef.portal;

public class PortletId {

	private String mId;
	private String mTitle;
	private String mFriendlyId;
	private String mDesc;
	private String mTypeId;
	
	public PortletId(String id, String title) {
		
		this.mId = id;
		this.mTitle = title;
	}
	
	
	public String getId() {

		return this.mId;	
	}
	

	public String getTitle(){
		
		return this.mTitle;
	}
	
	
	public String getFriendlyId(){
		
		return this.mFriendlyId;
	}
	
	public void setFriendlyId(String id){
		
		this.mFriendlyId = id;
	}
	
	public String getDescription(){
		
		return this.mDesc;
	}
	
	public void setDescription(String desc){
		
		this.mDesc = desc;
	}
	
	public String getTypeId(){
		
		return this.mTypeId;
	}
	
	public void setTypeId(String id){
		
		this.mTypeId = id;
	}

}
