package com.ixlevio.mymoto;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    public final static String FLAVOR = "mymoto";
}
