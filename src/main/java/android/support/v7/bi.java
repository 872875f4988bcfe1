package android.support.v7;

/**
 * The 4-byte length prefix of the push socket's frames: big-endian (network byte order).
 */
public final class bi {
	private bi() {
	}

	/** The frame prefix for a payload of length bytes. */
	public static byte[] a(int length) {
		return new byte[] { (byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length };
	}

	/** The payload length that a 4-byte prefix carries. */
	public static int a(byte[] prefix) {
		return ((prefix[0] & 0xff) << 24) | ((prefix[1] & 0xff) << 16) | ((prefix[2] & 0xff) << 8) | (prefix[3] & 0xff);
	}
}
