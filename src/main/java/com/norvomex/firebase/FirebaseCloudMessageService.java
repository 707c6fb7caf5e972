/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message's data map is saved into the
 * fcm_push_data preferences. A message that carries a notification part is shown through
 * PushNotifier with its title and body while the app process is in the foreground, and through
 * NotificationHelper otherwise. New push tokens are written to LocalStorage under fb_push_token.
 */
package com.norvomex.firebase;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norvomex.base.notification.NotificationHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import core.AppContext;
import core.AppLogger;

public class FirebaseCloudMessageService extends FirebaseMessagingService {

    /**
     * Each non-empty payload becomes a JSON string stored under a fresh random UUID key. That UUID
     * is appended to the comma-joined push_ids list in the same file.
     */
    private void storePushData(Map<String, String> payload) {

        try {

            AppLogger.d("FCM", "received message payload:" + payload);

        } catch (Exception e) {
            // ignore
        }

        // Null or empty payloads are neither stored nor listed.
        if (payload != null && payload.size() > 0) {
            try {
                String pushId = UUID.randomUUID().toString();
                String data = new JSONObject(payload).toString();

                SharedPreferences pref =
                        getApplication().getSharedPreferences("fcm_push_data", Context.MODE_PRIVATE);
                // Both writes use apply and are queued in order, so the payload key is written
                // before its id is listed.
                pref.edit().putString(pushId, data).apply();

                String currentIds = pref.getString("push_ids", "");
                // The list starts as an empty string, so after two messages it reads ",id1,id2",
                // with an empty entry before the first id.
                currentIds = currentIds + "," + pushId;
                pref.edit().putString("push_ids", currentIds).apply();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Returns true only when a running process named after this package has foreground importance.
     * A null process list or any exception counts as background.
     */
    private boolean isAppForeground() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }

            String packageName = getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        process.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
            // ignore
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        AppLogger.d("FCM", "received message");

        Map<String, String> payload = message.getData();
        storePushData(payload);

        RemoteMessage.Notification n = message.getNotification();
        // Data-only messages stop after being stored and show nothing.
        if (n != null) {
            if (isAppForeground()) {
                // pop local notification
                String title = message.getNotification().getTitle();
                String content = message.getNotification().getBody();
                // In the background branch below, NotificationHelper receives only the application
                // context and none of the message's title, body or payload.
                PushNotifier.show(getApplicationContext(), title, content, payload);
            } else {
                NotificationHelper.showNotification(AppContext.get());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try {
            AppLogger.d("firebase", "fb_push_token:" + token);
            // A null or empty token is logged but not stored; AppContext is initialised with the
            // application before LocalStorage is written.
            if (!TextUtils.isEmpty(token)) {
                AppContext.init(getApplication());
                if (!TextUtils.isEmpty(token)) {
                    storage.LocalStorage.shared.putString("fb_push_token", token);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
