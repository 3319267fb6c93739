package com.km.cutpaste.util;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
