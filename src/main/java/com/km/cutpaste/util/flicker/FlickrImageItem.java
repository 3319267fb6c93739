/*
 * Holds one Flickr photo's title, thumbnail address and full photo address, plus a photo id and
 * owner id, as plain mutable fields with getters and setters and no checks on any value.
 */
package com.km.cutpaste.util.flicker;

public class FlickrImageItem {
	private String title;
	private String thumbnail;
	private String photoURL;
	private String photoId;
	private String photoOwnerId;

	/**
	 * Only the title, thumbnail and photo address are set here; photoId and photoOwnerId stay null
	 * until their setters are called.
	 */
	public FlickrImageItem(String title, String thumbnail, String photoURL) {
		super();
		this.thumbnail = thumbnail;
		this.title = title;
		this.photoURL = photoURL;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoOwnerId() {
		return photoOwnerId;
	}

	public void setPhotoOwnerId(String photoOwnerId) {
		this.photoOwnerId = photoOwnerId;
	}
}
