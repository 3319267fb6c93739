package com.km.cutpaste.util;

/**
 * Receives the index of the effect the user picked.
 */
public interface EffectSelectListener {
	public void onEffectSelect(int effectIndex);
}
