package com.km.cutpaste.util;

/**
 * For letting algorithms or fragments to be notified that a background has been
 * selected
 */
public interface OnBackgroundSelectedListener {
  /**
   * backgroundResource is an Android resource id.
   */
  public void onBackgroundSelected(int backgroundResource);
}
