package com.lorlebex.appfirewall;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
