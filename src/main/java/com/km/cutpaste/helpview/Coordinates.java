package com.km.cutpaste.helpview;

/**
 * One point of the scripted help cut, in the 480-wide frame of the demo photo. HelpCutView scales
 * it onto the view itself; the last two values are kept as given and not read.
 */
public class Coordinates {

	private int mx;
	private int my;
	private int mWidth;
	private int mHeight;

	public Coordinates(int x, int y, int width, int height) {
		mx = x;
		my = y;
		mWidth = width;
		mHeight = height;
	}

	public int getMx() {
		return mx;
	}

	public int getMy() {
		return my;
	}
}
