package com.pelsanix.fonebud;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
