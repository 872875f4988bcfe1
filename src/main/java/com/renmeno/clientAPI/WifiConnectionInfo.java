package com.renmeno.clientAPI;

/**
 * The Wi-Fi network the device is connected to, as CellListener receives it. Declared so that
 * ContactSource compiles; the network monitoring part adds its members.
 */
public class WifiConnectionInfo {
}
