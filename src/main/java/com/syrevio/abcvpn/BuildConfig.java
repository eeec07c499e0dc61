package com.syrevio.abcvpn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
