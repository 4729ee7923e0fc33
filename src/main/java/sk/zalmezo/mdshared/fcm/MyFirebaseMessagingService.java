package sk.zalmezo.mdshared.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.Map;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.ActivityFcm;

/**
 * Pushes from the server. Data "type" "autoAlarm" (with "id", "ecv", "msg") queues an auto alarm
 * and shows it; "cancelAutoAlarm" (with "id") withdraws it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TYPE_AUTO_ALARM = "autoAlarm";
    public static final String TYPE_CANCEL_AUTO_ALARM = "cancelAutoAlarm";
    public static final int NOTIFICATION_ID_EVENT = 1;

    /**
     * Unresolved auto alarms by id, in the order they came.
     */
    public static final Map<String, FcmEvent> fcmAutoAlarms = new LinkedHashMap<>();

    /**
     * Keeps the phone awake while auto alarms wait; ActivityFcm releases it after the last one.
     */
    public static PowerManager.WakeLock wl;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get("type");
        String id = data.get("id");
        Logger.log("Push " + type + ", id = " + id);

        if (TYPE_AUTO_ALARM.equals(type)) {
            fcmAutoAlarms.put(id, new FcmEvent(id, data.get("ecv"), data.get("msg")));
            if (wl == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mdlite:autoAlarm");
            }
            if (!wl.isHeld()) wl.acquire(10 * 60 * 1000L);

            Intent intent = new Intent(getApplicationContext(), ActivityFcm.class);
            intent.setAction("notification_" + NOTIFICATION_ID_EVENT);
            intent.putExtra(ActivityFcm.HANDLER_MESSAGE_PARAMETER_ACTION, ActivityFcm.ACTION_SHOW_AUTO_ALARM);
            intent.putExtra("id", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (TYPE_CANCEL_AUTO_ALARM.equals(type)) {
            HandlerMessage hm = new HandlerMessage(ActivityFcm.ACTION_CANCEL_AUTO_ALARM);
            hm.addProperty(new PropertyInt(ActivityFcm.HANDLER_MESSAGE_PARAMETER_ACTION, ActivityFcm.ACTION_CANCEL_AUTO_ALARM));
            hm.addProperty(new PropertyText("id", id));
            ActivityFcm.sendHandlerMessage(hm);
        }
    }
}
