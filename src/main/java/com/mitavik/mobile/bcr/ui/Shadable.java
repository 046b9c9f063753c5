package com.mitavik.mobile.bcr.ui;

/**
 * Implemented by views that can use setShaded() to change their appearance.
 */
public interface Shadable {
  /**
   * Implementations update their look; ShadableHelper.dispatchSetShaded calls this on child views.
   */
  void setShaded(boolean shaded);
}
