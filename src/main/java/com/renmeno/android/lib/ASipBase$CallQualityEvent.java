package com.renmeno.android.lib;

public final class ASipBase$CallQualityEvent {
    public boolean isGood;
    public float score;
}
