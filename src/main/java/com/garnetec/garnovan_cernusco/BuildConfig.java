package com.garnetec.garnovan_cernusco;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
