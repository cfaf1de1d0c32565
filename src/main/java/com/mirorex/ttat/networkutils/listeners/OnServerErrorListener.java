package com.mirorex.ttat.networkutils.listeners;

import com.android.volley.VolleyError;

/**
 * fail responses are sent by this interface
 */
public interface OnServerErrorListener {

    //callled when fail responses from the server can send...
    void onError(VolleyError error);
}
