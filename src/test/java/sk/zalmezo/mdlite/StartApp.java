/*
 * Runs the real start-up against a dispatch server named by system properties. The settings are
 * saved first and the activity is built. The main looper then runs until the refreshing indicator
 * hides, after which the title, both tabs and every row or text in the content layout are printed.
 */
package sk.zalmezo.mdlite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.helpers.SettingsLogin;

/**
 * Starts the app (ApplicationMDDispatcher, then ActivityMD) under Robolectric against a running
 * dispatch server and prints its log and what its first screen shows. Not part of the test suite;
 * see the README. System properties: server (default http://localhost:8090; the guide is fetched
 * from its /docs/), login and password (default "dispatcher").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's log output to the console along with the printed screen.
        ShadowLog.stream = System.out;
        SettingsLogin settings = ApplicationMD.getSettingsLoginDispatcher();
        settings.server.setValue(System.getProperty("server", "http://localhost:8090"));
        settings.login.setValue(System.getProperty("login", "dispatcher"));
        settings.password.setValue(System.getProperty("password", "dispatcher"));
        // Saved before the activity is built, so the starting app finds the chosen server and
        // login.
        settings.save();
        SettingsApplication application = ApplicationMD.getSettingsApplication();
        application.guideUrl.setValue(settings.server.getValue() + "/docs/");
        application.save();

        ActivityMD activity = Robolectric.buildActivity(ActivityMD.class).setup().get();
        View refreshing = activity.findViewById(R.id.refreshing);
        // Runs at most 500 rounds of 20 ms, about ten seconds, waiting for loading to hide the
        // refreshing view; after that it prints whatever is shown.
        for (int i = 0; i < 500 && refreshing.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("== " + text(activity, R.id.title) + "   [" + text(activity, R.id.tab_vehicles) + "] ["
                + text(activity, R.id.tab_messages) + "]");
        LinearLayout content = activity.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ListView) {
                ListView list = (ListView) child;
                for (int row = 0; row < list.getCount(); row++) {
                    // Rows are built straight from the adapter, so rows outside any laid-out area
                    // are printed too.
                    View view = list.getAdapter().getView(row, null, list);
                    System.out.println("  " + text(view, R.id.ecv) + "  " + text(view, R.id.driver) + "  " + text(view, R.id.unread));
                }
            } else if (child instanceof TextView) {
                System.out.println("  " + ((TextView) child).getText());
            }
        }
    }

    private static String text(Object parent, int id) {
        // Accepts either a view or the activity; anything else fails with a ClassCastException, as
        // does an id whose view is not a TextView.
        View view = parent instanceof View ? ((View) parent).findViewById(id) : ((ActivityMD) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
