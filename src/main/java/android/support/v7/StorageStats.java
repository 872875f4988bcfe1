package android.support.v7;

/**
 * One storage area as reported: its path, type code ("NM" removable, "NI" internal) and free and
 * total bytes.
 */
public final class StorageStats {
    public String path;
    public String type;
    public long freeBytes;
    public long totalBytes;
}
