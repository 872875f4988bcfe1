package android.support.v7;

/**
 * A secure container failure with a code; the callers map the code to a prompt or a message.
 */
public class dd extends AppException
{
	/** The container is locked: its password must be entered (the callers show the password prompt). */
	public static final int LOCKED = 0;
	/** The password entered is not the container's. */
	public static final int WRONG_PASSWORD = 1;
	public static final int FOLDER_NOT_FOUND = 2;
	/** The server refuses this device access to the container. */
	public static final int BLOCKED = 3;
	/** The file server wants the user's site credentials. */
	public static final int LOGIN_REQUIRED = 4;
	public static final int SERVER_ERROR = 5;
	/** The container has no password yet: one must be set (the callers show the set-password prompt). */
	public static final int NO_PASSWORD = 6;
	/** The container's own store could not be read or written. */
	public static final int STORE_ERROR = 7;
	/** The new password does not meet the complexity rule. */
	public static final int NOT_COMPLEX = 8;
	public static final int NETWORK_ERROR = 9;
	public static final int FILE_NOT_FOUND = 10;
	public static final int UNSUPPORTED_TYPE = 11;
	/** The new password is the current one. */
	public static final int OLD_PASSWORD = 12;

	private static final String[] names = {
		"LOCKED", "WRONG_PASSWORD", "FOLDER_NOT_FOUND", "BLOCKED", "LOGIN_REQUIRED", "SERVER_ERROR", "NO_PASSWORD",
		"STORE_ERROR", "NOT_COMPLEX", "NETWORK_ERROR", "FILE_NOT_FOUND", "UNSUPPORTED_TYPE", "OLD_PASSWORD"
	};

	private final int code;

	public dd(int code)
	{
		super(a(code));
		this.code = code;
	}

	public dd(int code, Throwable cause)
	{
		super(a(code), cause);
		this.code = code;
	}

	/** The code. */
	public final int a()
	{
		return code;
	}

	/** The code's name, for the log. */
	public static String a(int code)
	{
		if (code >= 0 && code < names.length)
			return names[code];
		return "code " + code;
	}
}
