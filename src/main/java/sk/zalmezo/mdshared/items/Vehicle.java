/*
 * Models a vehicle (id, ecv, driver, unread count and its own Messages) and keeps the loaded
 * vehicles in a static map keyed by id. The same static state records when the map was loaded and
 * which vehicle is selected, zoomed and current. ConnectorVehicles rebuilds the map through
 * setVehicles and reuses known Vehicle objects, so their messages survive a refresh. In driver
 * mode ConnectorVehicles sets the current vehicle; the driver menu link also sets it before
 * opening ScreenVehicleMessages. getEntity presents a vehicle as a message recipient.
 */
package sk.zalmezo.mdshared.items;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

public class Vehicle {
    public PropertyText id = new PropertyText("id", "");
    public PropertyText ecv = new PropertyText("ecv", "");
    public PropertyText driver = new PropertyText("driver", "");
    public PropertyInt unread = new PropertyInt("unread", 0);

    public Messages messages = new Messages();

    /**
     * The vehicles by id, in the server's order, and when they were loaded.
     */
    private static LinkedHashMap<String, Vehicle> vehicles = new LinkedHashMap<>();
    public static long dataTime = 0;

    private static Vehicle selectedVehicle;
    private static Vehicle zoomedVehicle;
    /**
     * The vehicle whose messages are shown; in driver mode, the one the driver is logged into.
     */
    private static Vehicle currentVehicle;

    /**
     * Returns the live map, not a copy; setVehicles swaps in a new map, so a caller that holds
     * this one keeps the old contents after a reload.
     */
    public static LinkedHashMap<String, Vehicle> getVehicles() {
        return vehicles;
    }

    /**
     * A new list in the map's insertion order, which is the server's order; ConnectorVehicles
     * takes its first element as the driver's vehicle.
     */
    public static ArrayList<Vehicle> getVehiclesAsArrayList() {
        return new ArrayList<>(vehicles.values());
    }

    /**
     * Replaces the list with the server's; a vehicle already known keeps its loaded messages.
     */
    public static void setVehicles(ArrayList<JSONObject> list) {
        // Filling a new map drops vehicles missing from the answer, while the lookup below can
        // still find the previous objects in the old map.
        LinkedHashMap<String, Vehicle> loaded = new LinkedHashMap<>();
        for (JSONObject json : list) {
            // A known id reuses its object and its messages; an unknown id gets a new Vehicle. If
            // the answer repeats an id, the later entry wins but keeps the earlier position in the
            // order.
            Vehicle vehicle = vehicles.get(json.optString("id"));
            if (vehicle == null) vehicle = new Vehicle();
            vehicle.id.setValue(json.optString("id"));
            vehicle.ecv.setValue(json.optString("ecv"));
            vehicle.driver.setValue(json.optString("driver"));
            vehicle.unread.setValue(json.optInt("unread"));
            loaded.put(vehicle.id.getValue(), vehicle);
        }
        vehicles = loaded;
        // Epoch milliseconds of this load.
        dataTime = System.currentTimeMillis();
    }

    public static void setSelectedVehicle(Vehicle vehicle) {
        selectedVehicle = vehicle;
    }

    public static void setZoomedVehicle(Vehicle vehicle) {
        zoomedVehicle = vehicle;
    }

    public static Vehicle getCurrentVehicle() {
        return currentVehicle;
    }

    public static void setCurrentVehicle(Vehicle vehicle) {
        currentVehicle = vehicle;
    }

    /**
     * The driver's menu under the logged-in vehicle: its messages.
     */
    public LinkHolder getDriverMenu() {
        LinkHolder menu = new LinkHolder();
        Link messagesLink = new Link() {
            @Override
            public void onClick() {
                // Vehicle.this is the vehicle whose menu was built, not the anonymous Link.
                setCurrentVehicle(Vehicle.this);
                new ScreenVehicleMessages().show();
            }
        };
        messagesLink.setText(ActivityMD.getActivity().getString(R.string.menu_messages));
        messagesLink.setImageId(R.drawable.ic_messages);
        menu.links.add(messagesLink);
        return menu;
    }

    /**
     * This vehicle as a message recipient.
     */
    public Entity getEntity() {
        // The ecv becomes the recipient's name and the id its id_2, with code "3".
        return new Entity(ecv.getValue(), id.getValue(), Entity.CODE_VEHICLE);
    }
}
