/*
 * Mutable entity behind a row of NewClassMediaListAdapter, which reads the icon, group name, user
 * info, media info and primary content. The three-argument constructor sets only id, group name
 * and user info. Every other field stays null until its setter runs.
 */
package com.brinovik.bigfish.entity;

import android.graphics.Bitmap;

public class EptNewClassMediaInfo {

	private String id;
	private String groupName;
	private String userInfo;
	private String mediaInfo;
	/**
	 * When this is null or empty, NewClassMediaListAdapter hides the row's content view.
	 */
	private String primaryCon;
	private Bitmap groupIcon;
	private String imgURL;

	private String dt;

	public EptNewClassMediaInfo() {

	}

	public EptNewClassMediaInfo(String id, String groupName, String userInfo) {
		this.id = id;
		this.groupName = groupName;
		this.userInfo = userInfo;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setMediaInfo(String mediaInfo) {
		this.mediaInfo = mediaInfo;
	}

	public String getMediaInfo() {
		return mediaInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public String getPrimaryCon() {
		return primaryCon;
	}

	public void setPrimaryCon(String primaryCon) {
		this.primaryCon = primaryCon;
	}

	public Bitmap getGroupIcon() {
		return groupIcon;
	}

	public void setGroupIcon(Bitmap groupIcon) {
		this.groupIcon = groupIcon;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

}
