package com.renmeno.clientAPI;

/**
 * status starts at -1 until a result is assigned; id is the package name passed in.
 */
public class AppStorage {
    public String id;
    public int status;

    public AppStorage(String packageName) {
        id = packageName;
        status = -1;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("AppScanStatus: ");
        buffer.append("id: ").append(id).append(" ");
        buffer.append("scanResult: ").append(status);
        return buffer.toString();
    }
}
