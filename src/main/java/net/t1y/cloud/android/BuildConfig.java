package net.t1y.cloud.android;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
