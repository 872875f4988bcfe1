/*
 * Stand-in for the secure ROM's hidden record of one trusted process: its name and fingerprint.
 */
package android.net;

public class CommunitakeTcbEntry {
    public String name;
    public String fingerPrint;

    public CommunitakeTcbEntry(String name, String fingerPrint) {
        this.name = name;
        this.fingerPrint = fingerPrint;
    }
}
