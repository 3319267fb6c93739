package com.km.cutpaste.helpview;

/**
 * One point of the scripted help cut, in the 480-wide frame of the demo photo. HelpCutView scales
 * it onto the view itself; the last two values are not read.
 */
public class Coordinates {

	private int mx;
	private int my;

	/**
	 * width and height are taken but not kept; only x and y can be read back.
	 */
	public Coordinates(int x, int y, int width, int height) {
		mx = x;
		my = y;
	}

	public int getMx() {
		return mx;
	}

	public int getMy() {
		return my;
	}
}
