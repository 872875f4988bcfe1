// Stand-in for the antivirus engine vendor's library (com.dalvavio.savi), which is not available:
// a small pure-Java engine. This is the engine's checked error, carrying an error code.
package com.dalvavio.savi;

public class SaviException extends Exception {
	public static final int DALVAVIO_SAVI_ERROR_OLD_VIRUS_DATA = 0x20;
	public static final int DALVAVIO_SAVI_ERROR_COULD_NOT_OPEN = 0x21;
	public static final int DALVAVIO_SAVI_ERROR_NO_VIRUS_DATA = 0x22;
	public static final int DALVAVIO_SAVI_ERROR_CORRUPT_DATA = 0x23;

	private final int errorCode;

	public SaviException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The engine's calls declare no checked exception (as the vendor's native calls do), so errors leave unchecked. */
	static RuntimeException raise(int errorCode, String message) {
		return SaviException.<RuntimeException>sneaky(new SaviException(errorCode, message));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneaky(Throwable t) throws T {
		throw (T) t;
	}
}
