package com.renmeno.clientAPI;

import java.util.List;

/**
 * Scan callbacks for ranges, counts, batches, result lists and per-file status.
 */
public interface AntiVirusListener {
    void onUpdateProgress(long totalBytes, long bytes);
    void onUpdateStatus(int status);
    void onScanProgress(List installedAppList, int requestId, int appCount, int result);
    void onScanComplete(List fileList, int fileCount);
    void onFileScanned(String appId, int appTotal, int appsDone);
}
