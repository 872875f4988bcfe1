package android.support.v7;

/** String helpers of the language strings: replace puts a value in for a placeholder such as @@1@@. */
public final class StringUtil {
	private StringUtil() {
	}

	public static String replace(String text, String placeholder, String value) {
		return text == null ? null : text.replace(placeholder, value);
	}
}
