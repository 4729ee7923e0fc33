package sk.zalmezo.mdshared;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.fcm.MyFirebaseMessagingService;
import sk.zalmezo.mdshared.helpers.SettingsLogin;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.stubs.DispatchServer;

/**
 * Starts the stand-in dispatch server from stubs/dispatch.txt and points both logins at it.
 * Robolectric keeps the app's static state between tests, so it is reset here.
 */
public abstract class AppTestBase {
    protected DispatchServer server;

    @Before
    public void startServer() throws Exception {
        server = new DispatchServer(Path.of("stubs/dispatch.txt"));
        String url = "http://localhost:" + server.start(0);
        ApplicationMD.settingsApplication = null;
        ApplicationMD.settingsLoginDispatcher = null;
        ApplicationMD.settingsLoginDriver = null;
        login(ApplicationMD.getSettingsLoginDispatcher(), url, "dispatcher");
        login(ApplicationMD.getSettingsLoginDriver(), url, "driver");
        ApplicationMD.setModeDispatcher();
        Vehicle.setVehicles(new java.util.ArrayList<>());
        Vehicle.setCurrentVehicle(null);
        Messages.allMessages = new Messages();
        Messages.setCurrentEntity(null);
        Messages.setAttachmentName("");
        MyFirebaseMessagingService.fcmAutoAlarms.clear();
        ActivityFcm.activity = null;
        // FileProvider caches its roots, which lie in each test's own temporary folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // the guide, too, comes from the stand-in
        ApplicationMD.getSettingsApplication().guideUrl.setValue(url + "/docs/");
        ApplicationMD.getSettingsApplication().save();
    }

    private static void login(SettingsLogin settings, String url, String login) {
        settings.server.setValue(url);
        settings.login.setValue(login);
        settings.password.setValue(login);
        settings.save();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ActivityMD startApp() {
        ActivityController<ActivityMD> controller = Robolectric.buildActivity(ActivityMD.class).setup();
        return controller.get();
    }

    /**
     * Runs the main looper until the condition holds, while connector threads talk to the server.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
