package com.pelvara.starter.demo;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
