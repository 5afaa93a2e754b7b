package com.xm4399.zmld.taptap;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
