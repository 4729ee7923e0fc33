/*
 * Shows the vehicle list screen and the bottom bar for the current mode (dispatcher or driver).
 * onShowing clears the selected and zoomed vehicle, may open the calling-driver info dialog, then
 * either starts a ConnectorVehicles fetch or draws the cached list at once. onDrawing builds the
 * content from Vehicle.getVehiclesAsArrayList(): a message or login prompt when the list is empty,
 * otherwise a ListView whose scroll position is kept in the static lastScrollPosition across
 * instances. A back press finishes the activity only if it comes within two seconds of the
 * previous one.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.framework.ui.components.Message;
import sk.zalmezo.framework.ui.components.Text;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.arrayadapters.ArrayAdapterVehicle;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorAccessibleVehicles;
import sk.zalmezo.mdshared.requester.ConnectorVehicles;
import sk.zalmezo.mdshared.ui.dialogs.DialogInfoCallingDriver;

public class ScreenVehicles extends ScreenApplication {
    private List list;
    private boolean backPressedOnce=false;

    @Override
    public void onShowing() {
        super.onShowing();
        // The title resource depends on the mode: title_vehicles in dispatcher mode, title_vehicle
        // otherwise.
        setTitle(ApplicationMD.getApplication().getString(ApplicationMD.isModeDispatcher() ? R.string.title_vehicles : R.string.title_vehicle));
        tabVehicles.activate();
        hideBottomTabs();

        Vehicle.setSelectedVehicle(null);
        Vehicle.setZoomedVehicle(null);
        // The dialog needs both the showPhoneInfo setting and dispatcher mode.
        if (ApplicationMD.getSettingsApplication().showPhoneInfo.getValue() && ApplicationMD.isModeDispatcher()) {
            Dialog.showDialog(DialogInfoCallingDriver.class);
        }

        // Data is stale after 5 * 60 * 1000 = 300000 ms: with dataTime 1000000, a fetch starts
        // once the clock passes 1300000; an empty cache always fetches, and otherwise the cached
        // data is drawn straight away.
        if (Vehicle.getVehicles().size() == 0 || Vehicle.dataTime + 5 * 60 * 1000L < System.currentTimeMillis()) { //staralo sa
            (new ConnectorVehicles(false, 1)).start();
        } else {
            draw();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        (new ConnectorVehicles(false, 1)).start();
    }

    @Override
    public void onDrawing() {
        super.onDrawing();

        ApplicationMD.trackScreen("VEHICLE LIST");

        // The tabs may be null, so each counter is set only when its tab exists.
        if (tabAllMessages != null) {
            tabAllMessages.setCounter(messagesCount);
        }

        if (tabAllEvents != null) {
            tabAllEvents.setCounter(eventsCount);
        }

        ArrayList<Vehicle> vehicles = Vehicle.getVehiclesAsArrayList();
        if (vehicles.size() == 0) {
            if (ApplicationMD.isModeDispatcher()) {
                ActivityMD.setContent(new Message(ActivityMD.getActivity().getString(R.string.no_vehicles)));
            } else {
                // In driver mode the empty screen is built by hand, as a text plus a login link in
                // the bottom bar, instead of through setContent.
                LinearLayout content = ActivityMD.getContentView();
                content.removeAllViews();

                Text text = new Text(ActivityMD.getActivity().getString(R.string.no_logged_in));
                text.getView(content);

                LinkHolder linkHolder = new LinkHolder();

                Link link = new Link() {
                    @Override
                    public void onClick() {
                        // The refresh indicator starts before the accessible-vehicles request is
                        // sent.
                        ActivityMD.startRefreshing();
                        (new ConnectorAccessibleVehicles()).start();
                        ApplicationMD.trackAction("INTERACTION", "LOGIN TO VEHICLE");
                    }
                };
                link.setText(ActivityMD.getActivity().getString(R.string.menu_login));
                link.setImageId(R.drawable.ic_login);
                linkHolder.links.add(link);

                ((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom)).removeAllViews();

                // The bottom bar was cleared just before, so the login link replaces whatever it
                // held; in driver mode with a current vehicle, the driver menu below replaces it
                // again.
                linkHolder.getView((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom));
            }
        } else {
            // The field is assigned so that refreshList can reach the list later; on the empty
            // branches it keeps its previous value.
            ActivityMD.setContent(list = new List());

            ListView listView = list.getListView();
            if (listView != null) {
                listView.setDrawingCacheEnabled(false);
                listView.setScrollingCacheEnabled(false);
                ArrayAdapterVehicle adapterVehicle = new ArrayAdapterVehicle(ActivityMD.getActivity(), R.layout.item_vehicle_portrait, vehicles);
                listView.setAdapter(adapterVehicle);
                // Restores the row that was first visible last time; the value is static, so it
                // survives new instances of this screen.
                listView.setSelection(lastScrollPosition);
                listView.setOnScrollListener(new ListView.OnScrollListener() {
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Records the first visible index on every scroll event, which feeds the
                        // setSelection call on the next draw.
                        lastScrollPosition = firstVisibleItem;
                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                });
            }
        }

        if (ApplicationMD.isModeDriver()) {
            try {
                // Any failure while hiding the soft keyboard is printed and drawing carries on.
                InputMethodManager inputManager = (InputMethodManager) ActivityMD.getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                View currentFocusedView = ActivityMD.getActivity().getCurrentFocus();
                if (currentFocusedView != null) {
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bottom bar is replaced with the current vehicle's driver menu; without a current
            // vehicle it keeps its previous contents.
            if (Vehicle.getCurrentVehicle() != null) {
                ((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom)).removeAllViews();
                Vehicle.getCurrentVehicle().getDriverMenu().getView((LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom));
            }
        }
    }

    /**
     * Redraws the visible rows of the existing adapter without rebuilding it, and does nothing if
     * no list has been drawn yet.
     */
    public void refreshList() {
        if (list != null) {
            ListView listView = list.getListView();
            if (listView != null) {
                listView.invalidateViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs on every press, before the exit check.
        super.onBackPressed();
        if (backPressedOnce) {
            ActivityMD.getActivity().finish();
        } else {
            backPressedOnce = true;
            Toast.makeText(ActivityMD.getActivity(), ActivityMD.getActivity().getResources().getString(R.string.click_again_for_exit), Toast.LENGTH_SHORT).show();

            // The flag goes back to false 2000 ms after the first press, so a later press starts
            // the sequence again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenVehicles.this.backPressedOnce = false;
                }
            }, 2000);
        }
    }

    private static int lastScrollPosition = 0;

    /**
     * Makes the next draw start at the top of the list.
     */
    public static void clearLastScrollPosition() {
        lastScrollPosition = 0;
    }
}
