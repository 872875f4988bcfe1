package com.renmeno.android.lib;

public final class MDAntiVirus$UpdateEvent {
    public int percent;
    public long bytesTotal, bytesDone;
    public boolean hasByteCounts = false;

    public MDAntiVirus$UpdateEvent(int mdaPercent) {
        percent = mdaPercent;
    }

    public MDAntiVirus$UpdateEvent(long downloadBytesTotal, long downloadBytesDone) {
        hasByteCounts = true;
        bytesDone = downloadBytesDone;
        bytesTotal = downloadBytesTotal;
    }
}
