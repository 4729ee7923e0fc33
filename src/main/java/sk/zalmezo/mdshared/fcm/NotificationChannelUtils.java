package sk.zalmezo.mdshared.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import sk.zalmezo.mdshared.R;

public class NotificationChannelUtils {
    /**
     * The messages channel is the default channel of pushed notifications (see the manifest).
     */
    public static final String CHANNEL_MESSAGES = "messages";
    public static final String CHANNEL_AUTO_ALARMS = "autoAlarms";

    public static void createAllNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_MESSAGES,
                context.getString(R.string.channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_AUTO_ALARMS,
                context.getString(R.string.channel_auto_alarms), NotificationManager.IMPORTANCE_HIGH));
    }
}
