/*
 * Parsed server reply: the URL prefix and the list of image entries.
 */
package com.km.cutpaste.util.webimages;

import java.util.ArrayList;

public class ImageResponse {
	public String base;
	public ArrayList<WebPictures> images;
}
