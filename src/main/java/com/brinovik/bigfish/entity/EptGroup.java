/*
 * Mutable holder for a group's id, name, last info text and icon bitmap. The three-argument
 * constructor leaves the icon null until setGroupIcon is called, and the no-argument one leaves
 * every field null.
 */
package com.brinovik.bigfish.entity;

import android.graphics.Bitmap;

public class EptGroup {
	
	private String id;
	private String groupName;
	private String groupLastInfo;
	private Bitmap groupIcon;
	
	public EptGroup(){
		
	}
	
	public EptGroup(String id, String groupName, String groupLastInfo) {
		this.id = id;
		this.groupName = groupName;
		this.groupLastInfo = groupLastInfo;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupLastInfo() {
		return groupLastInfo;
	}

	public void setGroupLastInfo(String groupLastInfo) {
		this.groupLastInfo = groupLastInfo;
	}

	public Bitmap getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(Bitmap groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}
	
}
