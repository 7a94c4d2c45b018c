package com.um.youpai.tv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
