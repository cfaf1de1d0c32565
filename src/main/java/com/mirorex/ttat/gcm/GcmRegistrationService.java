/*
 * Registers the device for push messages and reports the token to the server. Each run reads the
 * stored "gcmToken". When that is null, a new token is requested from InstanceID for the app's
 * sender id and stored first. In either case the token is then posted to GCM_URL with the stored
 * user id and session token, and a reply whose status is "Success" records "hasTokenSent" as true.
 */
package com.mirorex.ttat.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.iid.InstanceID;
import com.mirorex.ttat.R;
import com.mirorex.ttat.networkutils.NetworkUtils;
import com.mirorex.ttat.networkutils.listeners.OnServerErrorListener;
import com.mirorex.ttat.networkutils.listeners.OnServerResponseListener;
import com.mirorex.ttat.uiutils.Constants;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrationService extends IntentService {

    private static final String TAG = "RegIntentService";

    public GcmRegistrationService() {
        // The name given to IntentService names its worker thread, and onHandleIntent runs there,
        // so the blocking getToken call stays off the main thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String token = SharedPrefUtils.getString(getApplicationContext(), "gcmToken");

        if (token == null) {
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                String senderId = getResources().getString(R.string.gcm_sender_id);

                // getToken blocks on the network. An IOException skips both the store and the
                // upload, leaving no stored token, so the next run asks again.
                token = instanceID.getToken(senderId, "GCM");
                SharedPrefUtils.put(getApplicationContext(), "gcmToken", token);
                Log.e(TAG, "onHandleIntent: " + token.trim());
                sendGcmTokenToServer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            sendGcmTokenToServer();
    }

    private void sendGcmTokenToServer() {
        NetworkUtils networkUtils = new NetworkUtils(getApplicationContext(), gcmSuccess(), gcmError());
        // Both flags are false, so no progress dialog is shown, which matters here because the
        // context passed is the application context rather than an activity.
        networkUtils.makeRequest(Constants.GCM_URL, getHashMapForGcm(), false, false);
    }

    private HashMap<String, String> getHashMapForGcm() {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        hashMap.put("userId", SharedPrefUtils.getString(getApplicationContext(), "userId"));
        hashMap.put("sessionToken", SharedPrefUtils.getString(getApplicationContext(), "sessionToken"));
        hashMap.put("gcmToken", SharedPrefUtils.getString(getApplicationContext(), "gcmToken"));
        hashMap.put("deviceTypeId", "1");

        return hashMap;
    }

    private OnServerResponseListener gcmSuccess() {
        return new OnServerResponseListener() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result.trim());
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    // The comparison ignores case, so "success" also marks the token as sent. A
                    // missing "status" key throws JSONException, which is only printed, and
                    // nothing is stored.
                    if (status.equalsIgnoreCase("Success"))
                        SharedPrefUtils.put(getApplicationContext(), "hasTokenSent", true);
                    else
                        Log.e(TAG, "failure or error occurred");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private OnServerErrorListener gcmError() {
        return new OnServerErrorListener() {
            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "onError: volley error occurred");
            }
        };
    }
}
