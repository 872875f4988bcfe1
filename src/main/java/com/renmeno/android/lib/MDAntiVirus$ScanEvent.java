package com.renmeno.android.lib;

public final class MDAntiVirus$ScanEvent {
    public int progress, total, status;
    public String appId, appName;
    public boolean isDetailed = false;

    public MDAntiVirus$ScanEvent(int scanStatus) {
        status = scanStatus;
    }

    public MDAntiVirus$ScanEvent(String id, String name, int scannedApps, int totalApps) {
        isDetailed = true;
        appId = id;
        appName = name;
        progress = scannedApps;
        total = totalApps;
    }
}
