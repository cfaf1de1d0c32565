/*
 * When the instance ID token is refreshed, removes the stored "gcmToken" and starts
 * GcmRegistrationService, which then fetches a new token and sends it.
 */
package com.mirorex.ttat.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

public class GcmInstanceIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        SharedPrefUtils.remove(getApplicationContext(),"gcmToken");
        Intent intent = new Intent(this, GcmRegistrationService.class);
        startService(intent);
    }
}
