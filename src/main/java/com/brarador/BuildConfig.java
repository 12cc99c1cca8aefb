package com.brarador;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
