package com.priroren.jremember;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
