package com.renmeno.clientAPI;

/**
 * File scan entry; as in AppStorage, status starts at -1 until a result is assigned.
 */
public final class FileScanStatus {
    public String name;
    public String path;
    public int status;

    public FileScanStatus(String fileName, String filePath) {
        name = fileName;
        path = filePath;
        status = -1;
    }

    /**
     * Prints name, path and result on one line.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("FileScanStatus: ");
        buffer.append("name: ").append(name).append(" ");
        buffer.append("path: ").append(path).append(" ");
        buffer.append("scanResult: ").append(status);
        return buffer.toString();
    }
}
