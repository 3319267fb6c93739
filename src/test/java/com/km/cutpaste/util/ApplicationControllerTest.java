package com.km.cutpaste.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.nostra13.universalimageloader.core.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class ApplicationControllerTest {

	@Test
	public void manifestApplicationStartsTheImageLoader() {
		assertSame(RuntimeEnvironment.getApplication(), ApplicationController.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
	}
}
