package com.example.rdttel;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
