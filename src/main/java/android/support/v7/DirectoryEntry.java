package android.support.v7;

import java.util.Date;

/**
 * One entry of a directory listing (DataStore.query).
 */
public class DirectoryEntry {
	public String a;   // name
	public long b;     // size in bytes; 0 for a directory
	public String c;   // last modified, dd/MM/yyyy HH:mm
	public String d;   // attributes: F folder, H hidden, R read-only, N none
	public Date e;     // last modified
}
