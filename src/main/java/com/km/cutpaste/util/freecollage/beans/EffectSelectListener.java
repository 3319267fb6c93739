/*
 * One callback, handed the drawable resource id of a selected effect.
 */
package com.km.cutpaste.util.freecollage.beans;

public interface EffectSelectListener {
	void onStickerSelect(int effectDrawableId);
}
