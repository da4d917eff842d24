package com.pelmezo.secure.Vpn;

/**
 * Stand-in for the device's VPN tunnel: no OpenVPN engine can be had here, so it only keeps the
 * config that it was started with, null once stopped.
 */
public class VpnTunnel {

    static String _tunnelConfig;

    public static void start(String config) {
        _tunnelConfig = config;
    }

    public static void stop() {
        _tunnelConfig = null;
    }

    public static String getConfig() {
        return _tunnelConfig;
    }
}
