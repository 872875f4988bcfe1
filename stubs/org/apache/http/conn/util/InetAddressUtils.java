/*
 * Stand-in for the one method of the Apache HTTP legacy library (once shipped with Android) that
 * the device information uses: whether a textual address is an IPv4 address.
 */
package org.apache.http.conn.util;

import java.util.regex.Pattern;

public final class InetAddressUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    private InetAddressUtils() {
    }

    public static boolean isIPv4Address(String input) {
        return input != null && IPV4.matcher(input).matches();
    }
}
