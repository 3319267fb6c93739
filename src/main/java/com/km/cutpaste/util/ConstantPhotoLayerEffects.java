package com.km.cutpaste.util;

public class ConstantPhotoLayerEffects {
	/**
	 * The order of entries here is the order of the effect choices.
	 */
	public static final int[] EFFECT_DRAWABLE_ARRAY = { 
		2130837812,
		2130837814,
		2130837815,
		2130837816,
		2130837817,
		2130837818,
		2130837819,
		2130837820,
		2130837821,
		2130837813
	};

}
