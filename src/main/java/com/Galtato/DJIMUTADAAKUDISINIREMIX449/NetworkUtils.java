/*
 * Decides network availability by scanning the Java network interfaces; an interface that is up
 * does not prove internet access.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Tells whether the device has a network to download over.
 */
final class NetworkUtils {

    private NetworkUtils() {}

    /**
     * @return true when a network interface other than loopback is up
     */
    static boolean isAvailable() {
        try {
            // The scan ends with true at the first up interface that is not loopback.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
            }
        } catch (SocketException e) {
            // No interface can be read, so none is up
        }
        return false;
    }
}
