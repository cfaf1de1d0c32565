package com.mirorex.ttat.networkutils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.mirorex.ttat.networkutils.listeners.OnInternetConnectivityListener;
import com.mirorex.ttat.uiutils.Constants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether the app's server can be reached: it opens an HTTP connection to it in the
 * background and reports the answer to the listener on the UI thread.
 */
public class NetworkCheck extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "NetworkCheck";
    private static final int TIMEOUT_MS = 2000;
    private OnInternetConnectivityListener connectivityListener;

    public NetworkCheck(Context context, OnInternetConnectivityListener connectivityListener) {
        this.connectivityListener = connectivityListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.SERVER_URL).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Any HTTP answer means the server was reached.
            connection.getResponseCode();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "server not reachable: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
        connectivityListener.isConnected(isConnected);
    }
}
