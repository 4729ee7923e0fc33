/*
 * Tests of auto alarms delivered by push. MyFirebaseMessagingService takes each push, holds its
 * wake lock while alarms are pending and starts ActivityFcm. That activity shows an alarm,
 * resolves it on the server when it is cancelled and then shows the next one, while a cancel push
 * removes an alarm and closes its window. The last test checks the alarm signal itself: no sound
 * during a call, and none when the sound setting is "0".
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class AutoAlarmTest extends AppTestBase {

    private static void push(String type, String id) {
        // A new service is built for every push, with an ecv and a message derived from the id, so
        // "a1" gives "ECV-a1" and "Speeding a1".
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("server").addData("type", type).addData("id", id)
                .addData("ecv", "ECV-" + id).addData("msg", "Speeding " + id).build());
    }

    private static Intent nextStarted() {
        // Each call takes the next started intent off the queue and checks that it targets
        // ActivityFcm.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityFcm.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityFcm showStarted() {
        return Robolectric.buildActivity(ActivityFcm.class, nextStarted()).setup().get();
    }

    @Test
    public void pushShowsTheAlarmAndResolvingItShowsTheNextOne() throws Exception {
        push("autoAlarm", "a1");
        assertTrue(MyFirebaseMessagingService.wl.isHeld());
        ActivityController<ActivityFcm> shown = Robolectric.buildActivity(ActivityFcm.class, nextStarted()).setup();
        ActivityFcm first = shown.get();
        assertEquals("ECV-a1", ((TextView) first.findViewById(R.id.ecv)).getText().toString());
        assertEquals("Speeding a1", ((TextView) first.findViewById(R.id.text)).getText().toString());
        push("autoAlarm", "a2");
        shown.newIntent(nextStarted()); // singleTop: the shown window gets it and keeps it queued
        // The second push does not replace the alarm already shown.
        assertEquals("ECV-a1", ((TextView) first.findViewById(R.id.ecv)).getText().toString());

        // Cancelling resolves a1 on the server, finishes the window and starts a new one showing
        // a2.
        first.findViewById(R.id.button_cancel).performClick();
        waitFor(() -> server.resolvedAutoAlarms.contains("a1"));
        assertTrue(first.isFinishing());
        ActivityFcm next = showStarted();
        assertEquals("ECV-a2", ((TextView) next.findViewById(R.id.ecv)).getText().toString());

        // Back closes the last window without resolving a2, and with no alarm left the wake lock
        // is released.
        next.onBackPressed();
        assertTrue(next.isFinishing());
        assertFalse(MyFirebaseMessagingService.wl.isHeld());
        assertEquals(1, server.resolvedAutoAlarms.size());
    }

    @Test
    public void aCancelPushClosesTheShownAlarm() {
        push("autoAlarm", "b1");
        ActivityFcm shown = showStarted();
        // A cancel push for the shown id finishes its window and empties the pending alarms.
        push("cancelAutoAlarm", "b1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.isFinishing());
        assertTrue(MyFirebaseMessagingService.fcmAutoAlarms.isEmpty());
    }

    @Test
    public void aWindowWhoseAlarmIsGoneTakesACancelPushAndBack() {
        // A window opened for an id that is not pending builds no alarm views; later pushes and
        // back still leave nothing pending and release the wake lock.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityFcm.class)
                .putExtra(ActivityFcm.HANDLER_MESSAGE_PARAMETER_ACTION, ActivityFcm.ACTION_SHOW_AUTO_ALARM).putExtra("id", "gone");
        ActivityFcm window = Robolectric.buildActivity(ActivityFcm.class, intent).setup().get();
        assertNull(window.findViewById(R.id.ecv));
        push("autoAlarm", "c1");
        push("cancelAutoAlarm", "c1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyFirebaseMessagingService.fcmAutoAlarms.isEmpty());
        window.onBackPressed();
        assertTrue(window.isFinishing());
        assertFalse(MyFirebaseMessagingService.wl.isHeld());
    }

    @Test
    public void soundIsSkippedDuringACallAndVibrationFollowsItsSetting() throws Exception {
        // mediaPlayer is a static field reached by reflection; clearing it lets each step see
        // whether a new player was made.
        Field player = ActivityFcm.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        player.set(null, null);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // During an off-hook call no player is made, but the vibrator runs for 500 ms.
        ApplicationMD.telephoneState = TelephonyManager.CALL_STATE_OFFHOOK;
        ActivityFcm.notifyAutoAlarm();
        assertNull(player.get(null));
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        ApplicationMD.telephoneState = TelephonyManager.CALL_STATE_IDLE;
        ActivityFcm.notifyAutoAlarm();
        assertNotNull(player.get(null));

        player.set(null, null);
        // With soundAutoAlarms set to "0", no player is made even when the phone is idle.
        ApplicationMD.getSettingsApplication().soundAutoAlarms.setValue("0");
        ActivityFcm.notifyAutoAlarm();
        assertNull(player.get(null));
    }
}
