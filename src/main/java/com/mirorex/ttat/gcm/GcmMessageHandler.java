/*
 * Receives push messages and shows the "message" payload in one of two ways. When no foreground
 * process of this package is found, it posts a system notification whose tap opens
 * StartingActivity or HomeActivity, depending on the stored login values. Otherwise it launches
 * AlertDialogActivity directly with the text. The background test uses running app processes above
 * KitKat and the top running task on older versions.
 */
package com.mirorex.ttat.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.mirorex.ttat.R;
import com.mirorex.ttat.activity.AlertDialogActivity;
import com.mirorex.ttat.activity.HomeActivity;
import com.mirorex.ttat.activity.StartingActivity;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import java.util.List;

public class GcmMessageHandler extends GcmListenerService {
    private static final String TAG = "GcmMessageHandler";
    /**
     * Pre-incremented before each notification, so the first one posted gets 435346 and the next
     * 435347. Each notification keeps its own id, and none replaces an earlier one. Being static,
     * the counter starts again from 435345 in a new process.
     */
    public static int MESSAGE_NOTIFICATION_ID = 435345;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.e("message intent ", data.toString());
        super.onMessageReceived(from, data);
        // Only the "message" extra is read; the rest of the bundle is used only in the log line
        // above.
        String message = data.getString("message");
        Log.e("in the gcm receiver", message);

        if (isAppIsInBackground(getApplicationContext()))
            createNotification(message);
        else {
            Intent i = new Intent(getBaseContext(), AlertDialogActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, which has no task of its own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("message", message);
            startActivity(i);
            Log.e("GcmMessageHandler", "else gcm");
        }
    }

    private void createNotification(String message) {
        Context context = getBaseContext();
        Intent mainIntent;

        // When both login values are empty or absent (after logout) there is no session, so a tap
        // opens the starting screen instead of home.
        if (TextUtils.isEmpty(SharedPrefUtils.getString(getApplicationContext(), "companyId")) &&
                TextUtils.isEmpty(SharedPrefUtils.getString(getApplicationContext(), "sessionToken"))) {
            mainIntent = new Intent(context, StartingActivity.class);
        } else
            mainIntent = new Intent(context, HomeActivity.class);

        // The extra lets the opened screen tell that it came from a notification. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of the target instead of stacking a new one on
        // top.
        mainIntent.putExtra("fromNotification", true);
        mainIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the notification's own id as the
        // request code gives each notification its own PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, ++MESSAGE_NOTIFICATION_ID, mainIntent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon));
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setContentTitle("TTAT");
        builder.setContentText(message);
        builder.setContentIntent(pIntent);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts under the same incremented value that served as the PendingIntent request code
        // above.
        manager.notify(MESSAGE_NOTIFICATION_ID, builder.build());
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_notification : R.mipmap.app_icon;
    }

    private boolean isAppIsInBackground(Context context) {
        // Starts as true, so the app counts as in background unless a matching foreground process
        // or top activity is found.
        boolean isInBackground = true;
        ActivityManager aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            List<ActivityManager.RunningAppProcessInfo> runningProcess = aManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcess) {
                // A process counts only if its importance is exactly foreground and its package
                // list contains this app's package name.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName()))
                            isInBackground = false;
                    }
                }
            }
        } else {
            // On KitKat and older, only the single most recent task is asked for, and the package
            // of its top activity is compared with ours.
            List<ActivityManager.RunningTaskInfo> taskInfo = aManager.getRunningTasks(1);
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (componentName.getPackageName().equals(context.getPackageName()))
                isInBackground = false;
        }
        return isInBackground;
    }
}
