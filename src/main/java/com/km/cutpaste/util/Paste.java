package com.km.cutpaste.util;

/**
 * One saved cut: its file path and its modification time (SortComparator orders by it).
 */
public class Paste {

	private String url;
	/**
	 * A boxed Long: null until setModifiedDate is called.
	 */
	private Long modifiedDate;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
