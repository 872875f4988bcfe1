package com.renmeno.android.lib;

public final class ASipBase$EchoCalibrationEvent {
    public int delay;
    public boolean isStarted;
    public boolean isSucceeded;
}
