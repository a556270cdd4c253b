package com.torvidex.RoundTheWorldAnd.qq;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
