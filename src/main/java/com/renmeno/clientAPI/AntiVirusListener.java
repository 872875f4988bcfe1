package com.renmeno.clientAPI;

import java.util.List;

/**
 * Scan callbacks for ranges, counts, batches, result lists and per-file status.
 */
public interface AntiVirusListener {
    void onRange(long riskCode, long id);
    void onCount(int reason);
    void onBatch(List filePath, int userName, int policyStr, int keyItem);
    void onResults(List records, int selectionId);
    void onFile(String driverId, int actionId, int status);
}
