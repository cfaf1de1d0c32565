package com.mirorex.ttat.networkutils.listeners;

/**
 * success responses are sent by this interface
 */
public interface OnServerResponseListener {

    //called when a success response from the server is received...
    void onSuccess(String response);
}
