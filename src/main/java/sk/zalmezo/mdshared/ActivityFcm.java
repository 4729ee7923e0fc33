/*
 * Shows one pending automatic alarm at a time as a dialog window, plays vibration and a looping
 * sound for it, and takes the event from the shared MyFirebaseMessagingService.fcmAutoAlarms map
 * by the id in the launch intent. The window closes in four ways: its cancel button (which also
 * starts ConnectorResolveAutoAlarm), Back, a cancel message posted through the static handler, or
 * a broadcast timer two minutes after showing. Each of these paths runs cancelAlarm. cancelAlarm
 * clears the static activity marker, removes the event from the map and stops the sound. It then
 * relaunches this activity for the next queued event, or releases the service's wake lock when
 * none remain.
 */
package sk.zalmezo.mdshared;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.util.Map;
import java.util.Set;

import sk.zalmezo.framework.basics.containers.HandlerMessage;
import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.helpers.Helper;
import sk.zalmezo.framework.helpers.Logger;
import sk.zalmezo.mdshared.fcm.FcmEvent;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.requester.ConnectorResolveAutoAlarm;

// activity is used to show auto alarm dialog
public class ActivityFcm extends Activity {
    /**
     * Bundle key under which sendHandlerMessage stores the HandlerMessage and the main-thread
     * handler reads it back.
     */
    public static final String HANDLER_MESSAGE = "HANDLERMESSAGE";
    /**
     * Used both as an intent extra and as a HandlerMessage property; its int value selects
     * ACTION_SHOW_AUTO_ALARM or ACTION_CANCEL_AUTO_ALARM.
     */
    public static final String HANDLER_MESSAGE_PARAMETER_ACTION = "ACTION";
    public static final int ACTION_SHOW_AUTO_ALARM = 1;
    public static final int ACTION_CANCEL_AUTO_ALARM = 2;

    /**
     * Static so the static notifyAutoAlarm and later instances share one player; a player that is
     * still playing is kept rather than restarted.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Created anew in each onCreate, so its callback calls processHandlerMessage on the most
     * recently created instance; it is null until the first onCreate.
     */
    private static Handler handler;

    /**
     * Event shown by this window; read by the cancel button, processHandlerMessage and
     * cancelAlarm.
     */
    private FcmEvent event;

    /**
     * Set at the end of onCreate and onNewIntent, after processIntent has run, and cleared only by
     * cancelAlarm; processIntent fills the window only while it is null.
     */
    public static ActivityFcm activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Bound to the main looper so cancel messages posted from any thread run
        // processHandlerMessage on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                HandlerMessage hm = (HandlerMessage) msg.getData().getSerializable(HANDLER_MESSAGE);
                processHandlerMessage(hm);
                super.handleMessage(msg);
            }
        };

        processIntent(getIntent());

        // Assigned after processIntent so the null check there still sees no shown alarm on a
        // first launch.
        activity = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        processIntent(intent);

        activity = this;
    }

    private void processIntent(Intent intent) {
        if (intent == null) return;

            // Intents without the show action, or with another action value, are ignored.
            if (intent.hasExtra(HANDLER_MESSAGE_PARAMETER_ACTION) && intent.getExtras().getInt(HANDLER_MESSAGE_PARAMETER_ACTION) == ACTION_SHOW_AUTO_ALARM) {
                SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();
                String id = intent.getExtras().getString("id");
                Logger.log("Showing autoalarm, id = " + id);

                // A window already showing an alarm keeps it; the new one stays queued.
                if (activity == null) event = MyFirebaseMessagingService.fcmAutoAlarms.get(id);

                // All three must hold: auto-alarm notifications are enabled, no alarm is shown,
                // and the id was still in the map; otherwise no dialog content is set.
                if (settingsApplication.notifyAutoAlarms.getValue() && activity==null && event!=null) {
                    setContentView(R.layout.dialog_resolve_auto_alarm);
                    TextView tv = (TextView) findViewById(R.id.ecv);
                    tv.setText(event.ecv);

                    tv = (TextView) findViewById(R.id.text);
                    tv.setText(event.msg);

                    findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only this button sends the resolve request; Back and the timer
                            // dismiss without it.
                            new ConnectorResolveAutoAlarm(event).start();
                            finish();
                            cancelAlarm();
                        }
                    });

                    notifyAutoAlarm();

                    setCancelTimer();
                }
            }
    }

    public void processHandlerMessage(HandlerMessage hm) {
        // The action property is expected to be a PropertyInt and the id a PropertyText.
        int action = ((PropertyInt) hm.getProperty(HANDLER_MESSAGE_PARAMETER_ACTION)).getValue();
        if (action == ACTION_CANCEL_AUTO_ALARM) {
            String id = ((PropertyText) hm.getProperty("id")).getValue();
            Logger.log("Canceling autoalarm, id = " + id);

            // The id leaves the queue whether or not it is on screen, so a queued alarm cancelled
            // this way is never shown later.
            FcmEvent cancelEvent = MyFirebaseMessagingService.fcmAutoAlarms.get(id);
            MyFirebaseMessagingService.fcmAutoAlarms.remove(id);

            // Closes only when the cancelled id was still queued and matches the shown event; e.g.
            // a cancel for id B while A is shown just drops B.
            if (cancelEvent != null && event != null &&
                    cancelEvent.id.equals(event.id)) {
                finish();
                cancelAlarm();
            }
        }
    }

    /**
     * Callable from any thread; before any ActivityFcm exists the handler is null, and the
     * resulting exception is caught and printed.
     */
    public static void sendHandlerMessage(HandlerMessage hm) {
        try {
            Message msg = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putSerializable(HANDLER_MESSAGE, hm);
            msg.setData(bundle);
            msg.sendToTarget();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Cancel the shown alarm and show the next unresolved one, if any.
    private void cancelAlarm() {
        // Cleared first so the intent started below passes the null check in processIntent.
        activity = null;
        if (event != null) MyFirebaseMessagingService.fcmAutoAlarms.remove(event.id);

        // Stopped but not released; notifyAutoAlarm releases it before creating a new player.
        if (mediaPlayer != null)
            mediaPlayer.stop();

        //check if there are another unresolved auto alarms
        Set<Map.Entry<String, FcmEvent>> set = MyFirebaseMessagingService.fcmAutoAlarms.entrySet();
        // Takes whichever entry the map's iterator returns first, so the order depends on the map
        // implementation.
        if (set.iterator().hasNext()) {
            FcmEvent e = set.iterator().next().getValue();
            Intent intent = new Intent(ApplicationMD.getApplication().getApplicationContext(), ActivityFcm.class);
            intent.setAction("notification_" + MyFirebaseMessagingService.NOTIFICATION_ID_EVENT);
            intent.putExtra(HANDLER_MESSAGE_PARAMETER_ACTION, ACTION_SHOW_AUTO_ALARM);
            intent.putExtra("id", e.id);
            // NEW_TASK is needed because the start is made from the application context, not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationMD.getApplication().startActivity(intent);
        } else if (MyFirebaseMessagingService.wl.isHeld()) {
            MyFirebaseMessagingService.wl.release();
        }

        unsetCancelTimer();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; cancelAlarm then drops the queue entry without sending a
        // resolve request.
        super.onBackPressed();
        cancelAlarm();
    }

    /**
     * Any failure, such as an unreadable custom file, is caught and printed after vibration has
     * already run.
     */
    public static void notifyAutoAlarm() {
        try {
            SettingsApplication settingsApplication = ApplicationMD.getSettingsApplication();

            if (settingsApplication.vibrateAutoAlarms.getValue()) {
                Vibrator v = (Vibrator) ApplicationMD.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
            }

            // Sound setting: "2" and "3" pick the bundled alarm2 and alarm3, "4" a custom file
            // path (no sound when that path is empty), "0" mutes, and any other value keeps
            // alarm1.
            Uri soundUri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm1);
            if (settingsApplication.soundAutoAlarms.getValue().equals("2") )
                soundUri = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm2);
            else
            if (settingsApplication.soundAutoAlarms.getValue().equals("3")) {
                soundUri  = Uri.parse("android.resource://" + ApplicationMD.getApplication().getPackageName() + "/" + R.raw.alarm3);
            }else
            if (settingsApplication.soundAutoAlarms.getValue().equals("4")) {
                if (settingsApplication.soundAutoAlarmsCustom.getValue().equals("")) soundUri=null;
                else
                    soundUri =  Uri.fromFile(new File(settingsApplication.soundAutoAlarmsCustom.getValue()));
            }

            // E.g. value "0" leaves alarm1 as soundUri but makes loud false, so nothing plays.
            boolean loud = !settingsApplication.soundAutoAlarms.getValue().equals("0");

            // Sound is held back while the phone rings or a call is active, using the call state
            // that ApplicationMD tracks.
            if (loud && soundUri!=null && ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_RINGING &&
                    (ApplicationMD.telephoneState != TelephonyManager.CALL_STATE_OFFHOOK)) {

                // A player already playing is left alone, so a second alarm does not start an
                // overlapping sound.
                if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(ApplicationMD.getApplication(), soundUri);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kept so setCancelTimer can schedule the broadcast and unsetCancelTimer can unregister its
     * receiver.
     */
    private AlarmManager alarmManagerCancel;
    private PendingIntent pendingIntentCancel;
    private BroadcastReceiver brTimerCancel;
    /**
     * Calls unsetCancelTimer first so the previous receiver is dropped. The PendingIntent has the
     * same action and request code each time, so AlarmManager replaces any earlier alarm with it
     * and the two-minute window restarts.
     */
    public void setCancelTimer() {
        unsetCancelTimer();

        Logger.log("Setting cancel alarm timer.");

        brTimerCancel = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.log("Canceling auto alarm.");
                cancelAlarm();
                finish();
            }
        };

        // The filter action is the class name, matching the intent that the PendingIntent
        // broadcasts.
        registerReceiver(brTimerCancel, new IntentFilter(getClass().getName()));

        Intent intentCancel = new Intent(getClass().getName());
        pendingIntentCancel = PendingIntent.getBroadcast(getApplicationContext(), 0, intentCancel, Helper.addImmutableFlag(0));

        alarmManagerCancel =(AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP wakes the device if needed; 1000L * 60 * 2 = 120000 ms.
        alarmManagerCancel.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 1000L * 60 * 2, //after 2 minutes cancel
                pendingIntentCancel);
    }

    /**
     * Only the receiver is unregistered. A null or already unregistered receiver makes the call
     * throw, and that exception is caught and printed, so repeated calls do no harm.
     */
    public void unsetCancelTimer() {
        try {
            Logger.log("Unsetting cancel autoalarm timer.");
            unregisterReceiver(brTimerCancel);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
