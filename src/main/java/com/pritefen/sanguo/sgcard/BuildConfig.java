package com.pritefen.sanguo.sgcard;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
