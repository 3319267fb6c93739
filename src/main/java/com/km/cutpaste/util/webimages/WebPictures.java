/*
 * One image entry: names appended to the response base to form URLs.
 */
package com.km.cutpaste.util.webimages;

public class WebPictures {

	public String image;
	public String thumbnail;

}
