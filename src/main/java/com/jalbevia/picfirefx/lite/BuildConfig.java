package com.jalbevia.picfirefx.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
