/*
 * Requests the vehicles of a group (or a subclass's action) and passes the "vehicles" array to
 * Vehicle.setVehicles, updating the unread count. In driver mode the first vehicle becomes the
 * current one.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;

/**
 * Loads the vehicles of a group: all of the dispatcher's, or the one the driver is logged into.
 * Unless silent, the refresh indicator shows meanwhile.
 */
public class ConnectorVehicles extends Connector {
    private final boolean silent;

    public ConnectorVehicles(boolean silent, int group) {
        this("vehicles", silent);
        addParam("group", String.valueOf(group));
    }

    protected ConnectorVehicles(String action, boolean silent) {
        super(action);
        this.silent = silent;
    }

    @Override
    public synchronized void start() {
        // Runs on the caller's thread before the worker starts, so the indicator is on before any
        // answer arrives.
        if (!silent) ActivityMD.startRefreshing();
        super.start();
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("vehicles");
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        Vehicle.setVehicles(list);
        ScreenApplication.messagesCount = json.optInt("unread");
        if (ApplicationMD.isModeDriver()) {
            // An empty array clears the current vehicle; otherwise the first vehicle in server
            // order is used.
            Vehicle.setCurrentVehicle(list.isEmpty() ? null : Vehicle.getVehiclesAsArrayList().get(0));
        }
    }
}
