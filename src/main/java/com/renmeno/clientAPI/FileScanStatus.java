package com.renmeno.clientAPI;

/**
 * File scan entry; as in AppStorage, scanResult starts at -1 until a result is assigned.
 */
public final class FileScanStatus {
    public String name;
    public String path;
    public int scanResult;

    public FileScanStatus(String fileName, String filePath) {
        name = fileName;
        path = filePath;
        scanResult = -1;
    }

    /**
     * Prints name, path and result on one line.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("FileScanStatus: ");
        buffer.append("name: ").append(name).append(" ");
        buffer.append("path: ").append(path).append(" ");
        buffer.append("scanResult: ").append(scanResult);
        return buffer.toString();
    }
}
