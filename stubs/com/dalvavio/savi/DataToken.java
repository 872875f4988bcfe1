// Stand-in for the antivirus engine vendor's library (com.dalvavio.savi): the loaded virus data,
// handed to a Scanner, which keeps its own copy.
package com.dalvavio.savi;

import java.util.ArrayList;
import java.util.List;

public final class DataToken {
	List<Signature> signatures;
	String version;

	DataToken(List<Signature> signatures, String version) {
		this.signatures = signatures;
		this.version = version;
	}

	public void close() {
		signatures = new ArrayList<Signature>();
	}
}
