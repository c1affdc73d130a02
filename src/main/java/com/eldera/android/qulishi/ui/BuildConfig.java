package com.eldera.android.qulishi.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
