package com.midedor.agriturist;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
