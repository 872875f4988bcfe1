/*
 * A URL with an optional title and a creation time, serializable so BrowserStore can write lists
 * of them to files.
 */
package com.renmeno.mdc.Browser;

import java.io.Serializable;
import java.util.Date;

public final class BrowserEntry implements Serializable, Comparable {

    public String url;
    public String title;
    public Date date;

    /**
     * Orders entries by creation date, oldest first, while equality uses only the URL.
     */
    @Override
    public final int compareTo(Object o) {
        BrowserEntry entry2 = (BrowserEntry) o;
        return this.date.compareTo(entry2.date);
    }

    public BrowserEntry(String url, String title) {
        this.url = url;
        this.title = title;
        this.date = new Date();
    }
    
	@Override
	public final boolean equals(Object o) {
		if (o == null || !(o instanceof BrowserEntry))
			return false;

		BrowserEntry entry2 = (BrowserEntry) o;
		// Two entries with the same URL but different titles or dates are equal.
		return this.url.equals(entry2.url);
	}
    
    public final int hashCode() {
		return this.url.hashCode();
	}
}
