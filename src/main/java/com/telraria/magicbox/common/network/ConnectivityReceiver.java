package com.telraria.magicbox.common.network;

/**
 * Holds the listener that MagicBoxApp.setConnectivityListener sets for network changes.
 */
public class ConnectivityReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
    }
}
