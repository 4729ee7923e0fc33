/*
 * End-to-end tests of the app starting against the dispatch server that AppTestBase runs for each
 * test. They cover the vehicle list loaded at start, reloading only stale vehicle data, the empty
 * list and the double back to exit, driver mode logging into a vehicle, and the user guide
 * downloaded once per version. Each test builds the activity through startApp, then calls waitFor,
 * which runs the main looper while connector threads get their answers, until the screen or the
 * static data reach the expected state.
 */
package sk.zalmezo.mdshared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import sk.zalmezo.framework.helpers.RuntimePermissionUtils.RequestCode;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdlite.ApplicationMDDispatcher;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.fcm.NotificationChannelUtils;
import sk.zalmezo.mdshared.items.User;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.services.CheckZalmezoSounds;
import sk.zalmezo.mdshared.threads.GuideGetter;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    private static ListView vehicleList(ActivityMD activity) {
        LinearLayout content = activity.findViewById(R.id.content);
        // Null until the content layout's first child is a ListView, so waits can poll before the
        // list is drawn.
        return content.getChildCount() > 0 && content.getChildAt(0) instanceof ListView ? (ListView) content.getChildAt(0) : null;
    }

    @Test
    public void appStartsIntoTheVehicleListFromTheServer() throws Exception {
        // The dispatcher application and its notification channel for auto alarms exist before any
        // activity starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationMDDispatcher);
        assertEquals("sk.zalmezo.mdlite.fileprovider", ApplicationMD.getFileProviderAuthority());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(NotificationChannelUtils.CHANNEL_AUTO_ALARMS));

        ActivityMD activity = startApp();
        // Waits for three rows, one for each vehicle the server lists.
        waitFor(() -> vehicleList(activity) != null && vehicleList(activity).getCount() == 3);
        assertEquals("Vehicles", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ListView list = vehicleList(activity);
        list.layout(0, 0, 320, 480);
        // Row 1 is built directly from the adapter, and its ecv text identifies the second
        // vehicle.
        assertEquals("KE-456CD", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.ecv)).getText().toString());
        assertEquals("Messages (3)", ((TextView) activity.findViewById(R.id.tab_messages)).getText().toString());

        // the phone info dialog shows until it is confirmed
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The info dialog is confirmed through its OK button; clearing settingsApplication makes
        // the next get read the setting again, proving the false value was saved.
        assertFalse(ApplicationMD.getSettingsApplication().showPhoneInfo.getValue());
        ApplicationMD.settingsApplication = null;
        assertFalse(ApplicationMD.getSettingsApplication().showPhoneInfo.getValue());

        // permissions asked at start; on grant the sounds are installed
        assertEquals(RequestCode.INITIAL.ordinal(), shadowOf(activity).getLastRequestedPermission().requestCode);
        // Answering the initial request with a grant starts the CheckZalmezoSounds service.
        activity.onRequestPermissionsResult(RequestCode.INITIAL.ordinal(), new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CheckZalmezoSounds.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // a vehicle row opens its messages
        list.getAdapter().getView(1, null, list).performClick();
        // Clicking row 1 makes the very instance mapped to "102" current and opens its messages
        // screen.
        assertSame(Vehicle.getVehicles().get("102"), Vehicle.getCurrentVehicle());
        assertTrue(Screen.isCurrentScreen(ScreenVehicleMessages.class));
    }

    @Test
    public void staleVehiclesReloadAndFreshOnesAreKept() throws Exception {
        ActivityMD activity = startApp();
        waitFor(() -> Vehicle.getVehicles().size() == 3);
        // The server gains a vehicle after the first load, so a reload shows up as a fourth row.
        server.parties.put("vehicle:104", "NR-111GH");
        server.vehicleGroups.put("104", 1);

        // While the data is still fresh, the tab keeps the three vehicles already loaded.
        activity.findViewById(R.id.tab_vehicles).performClick();
        waitFor(() -> vehicleList(activity) != null);
        assertEquals(3, vehicleList(activity).getCount());

        // Moving dataTime back by 5 * 60 * 1000 + 1 = 300001 ms, just past five minutes, makes the
        // data stale, so the next tab click reloads and picks up vehicle 104.
        Vehicle.dataTime -= 5 * 60 * 1000L + 1;
        activity.findViewById(R.id.tab_vehicles).performClick();
        waitFor(() -> Vehicle.getVehicles().size() == 4 && vehicleList(activity).getCount() == 4);
    }

    @Test
    public void noVehiclesGivesTheMessageAndBackTwiceExits() throws Exception {
        // Every party whose key starts with "vehicle:" is removed before start, leaving the server
        // with no vehicles.
        server.parties.keySet().removeIf(party -> party.startsWith("vehicle:"));
        ActivityMD activity = startApp();
        waitFor(() -> ((LinearLayout) activity.findViewById(R.id.content)).getChildAt(0) instanceof TextView);
        TextView message = (TextView) ((LinearLayout) activity.findViewById(R.id.content)).getChildAt(0);
        assertEquals("No vehicles", message.getText().toString());

        // The first back only shows the toast, and the second finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driverModeLogsIntoAVehicleAndShowsItsMenu() throws Exception {
        // Driver mode starts on the vehicle screen, with a Log in link in the bottom bar instead
        // of the list.
        ApplicationMD.setModeDriver();
        ActivityMD activity = startApp();
        LinearLayout bottom = activity.findViewById(R.id.applicationBottom);
        waitFor(() -> bottom.getChildCount() > 0);
        assertEquals("Vehicle", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TextView text = (TextView) ((LinearLayout) activity.findViewById(R.id.content)).getChildAt(0);
        assertEquals("You are not logged into a vehicle.", text.getText().toString());

        // The first link sits three levels down inside the bottom bar.
        View login = ((LinearLayout) ((LinearLayout) bottom.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Log in", ((TextView) login.findViewById(R.id.link_text)).getText().toString());
        login.performClick();
        waitFor(() -> Vehicle.getCurrentVehicle() != null && vehicleList(activity) != null);
        assertEquals("101", Vehicle.getCurrentVehicle().id.getValue());
        assertEquals("Peter Novak", User.user.getValue());
        // The server records the login under vehicle 101, and the user value takes the logged-in
        // name.
        assertEquals("11", server.logged.get("101"));

        // Looked up again because the bottom bar is rebuilt after login, now with Messages as its
        // first link.
        View menu = ((LinearLayout) ((LinearLayout) bottom.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Messages", ((TextView) menu.findViewById(R.id.link_text)).getText().toString());
        menu.performClick();
        assertTrue(Screen.isCurrentScreen(ScreenVehicleMessages.class));
        // Two messages load for vehicle 101, and the current entity's name is then checked.
        waitFor(() -> Vehicle.getCurrentVehicle().messages.getMessages().size() == 2);
        assertEquals("Jana Kovacova", Messages.getCurrentEntity().name.getValue());
    }

    @Test
    public void theGuideIsDownloadedOncePerVersionAndOtherGuidesAreDeleted() throws Exception {
        // An older guide file and an unrelated PDF are written beside the current guide's name
        // before start.
        File dir = ActivityMD.getAttachmentsFromAppContext();
        File current = new File(dir, GuideGetter.getGuideFileName());
        assertEquals("guide.en.1.0.pdf", current.getName());
        File old = new File(dir, "guide.en.0.9.pdf");
        File other = new File(dir, "other.pdf");
        Files.write(old.toPath(), new byte[]{1});
        Files.write(other.toPath(), new byte[]{1});

        // the app's start downloads the guide and deletes the other guides
        ActivityMD activity = startApp();
        byte[] stub = Files.readAllBytes(Path.of("stubs/docs/User-Guide-Dispatcher-App-1.0.pdf"));
        // Waits until the file reaches the served PDF's length, then compares the bytes; the older
        // guide must be gone and the other PDF kept.
        waitFor(() -> current.length() == stub.length);
        assertArrayEquals(stub, Files.readAllBytes(current.toPath()));
        assertFalse(old.exists());
        assertTrue(other.exists());

        // without the guide the menu hides it; message 55 after a download shows it
        Toolbar bar = activity.getWindow().getDecorView().findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        Menu menu = bar.getMenu();
        // With the file deleted, rebuilding the options menu hides its first item; a GuideGetter
        // run directly on this thread downloads the guide again and makes the item visible.
        current.delete();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.getItem(0).isVisible());
        new GuideGetter().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.getItem(0).isVisible());
        // Selecting the item starts a PDF view intent whose data is a content URI.
        activity.onOptionsItemSelected(menu.getItem(0));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());

        // a guide already there is kept: no new download
        Files.write(current.toPath(), new byte[]{1});
        new GuideGetter().run();
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(current.toPath()));

        // a download broken off leaves no part of a guide, so the next start downloads it again
        current.delete();
        // Port 0 takes a free port, and pointing the guide URL there lets the test answer the
        // request by hand.
        try (ServerSocket broken = new ServerSocket(0)) {
            ApplicationMD.getSettingsApplication().guideUrl.setValue("http://localhost:" + broken.getLocalPort() + "/");
            GuideGetter getter = new GuideGetter();
            getter.start();
            try (Socket socket = broken.accept()) {
                socket.getInputStream().read(new byte[4096]);
                // The chunked reply announces a longer chunk than the bytes sent before the socket
                // closes, so the download breaks off midway.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n285\r\n%PDF-1.4".getBytes());
            }
            // Waits for the getter thread to finish before checking that no partial file remains.
            getter.join();
        }
        assertFalse(current.exists());
    }
}
