package cn.torlanex.autoupdate;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
