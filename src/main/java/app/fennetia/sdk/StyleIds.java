package app.fennetia.sdk;

/*
 * This file contains the styles used into this project
 * 
 * 
 */

public final class StyleIds {

  /**
   * Compile-time constant, so callers hold a copy; changing it means recompiling them.
   */
  public static final int dialogStyle = R.style.DialogStyle;

}
