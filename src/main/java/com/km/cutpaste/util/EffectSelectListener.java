package com.km.cutpaste.util;

/**
 * Receives the drawable id of the effect the user picked.
 */
public interface EffectSelectListener {
	public void onEffectSelect(int effectDrawableId);
}
