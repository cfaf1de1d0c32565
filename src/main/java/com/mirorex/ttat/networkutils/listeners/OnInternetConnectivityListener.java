package com.mirorex.ttat.networkutils.listeners;

/**
 * if user has weak internet connectivity then it will be notified used by this interface
 */
public interface OnInternetConnectivityListener {
    //this method used to tell user that whether internrt connectivityor tnot....
    void isConnected(boolean isconnected);
}
