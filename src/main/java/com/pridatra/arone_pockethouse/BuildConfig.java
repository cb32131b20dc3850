package com.pridatra.arone_pockethouse;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
