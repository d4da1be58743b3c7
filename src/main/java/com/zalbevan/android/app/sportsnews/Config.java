/*
 * Holds build-wide flags: DEBUG mirrors the build type, INFO is always on.
 */
package com.zalbevan.android.app.sportsnews;

public final class Config {
  public static final boolean DEBUG = BuildConfig.DEBUG;
  public static final boolean INFO = true;
}
