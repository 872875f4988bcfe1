/*
 * Stand-in for the secure ROM's hidden system service (getSystemService("renmeno")), which only
 * exists on that ROM. It carries the members the generic path compiles against: the API version
 * and the ROM's list of trusted process fingerprints, kept in memory.
 */
package android.net;

import java.util.ArrayList;
import java.util.List;

public class CommunitakeManager {
    private int apiVersion = 1;
    private final List<CommunitakeTcbEntry> processSignatures = new ArrayList<CommunitakeTcbEntry>();

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public List<CommunitakeTcbEntry> getProcessSignatures() {
        return processSignatures;
    }
}
