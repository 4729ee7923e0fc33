package sk.zalmezo.mdshared.items;

import org.json.JSONObject;

import sk.zalmezo.framework.basics.properties.PropertyInt;
import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * Who is logged in, as the server identified the login: a dispatcher has a userId, a driver a
 * driverId.
 */
public class User {
    public static PropertyText user = new PropertyText("user", "");
    public static PropertyInt userId = new PropertyInt("userId", 0);
    public static PropertyInt driverId = new PropertyInt("driverId", 0);

    public static void fill(JSONObject json) {
        user.setValue(json.optString(user.getName()));
        userId.setValue(json.optInt(userId.getName()));
        driverId.setValue(json.optInt(driverId.getName()));
    }
}
