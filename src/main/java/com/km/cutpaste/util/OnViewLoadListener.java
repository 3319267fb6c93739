/*
 * Callback interface notified once a view has finished inflating.
 */
package com.km.cutpaste.util;

public interface OnViewLoadListener {
  public void onViewInflated();
}
