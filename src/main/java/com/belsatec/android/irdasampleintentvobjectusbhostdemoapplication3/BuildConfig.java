package com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
