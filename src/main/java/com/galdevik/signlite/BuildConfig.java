package com.galdevik.signlite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
