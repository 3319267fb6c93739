/*
 * Callback interface that reports a chosen category by its position in a list.
 */
package com.km.cutpaste.util.stickers;

/**
 * Category selected interface
 *
 */
public interface CategorySelectListener {
    public void onCategorySelect(int selectedPosition);
}
