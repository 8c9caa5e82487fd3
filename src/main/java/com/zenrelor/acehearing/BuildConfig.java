package com.zenrelor.acehearing;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
