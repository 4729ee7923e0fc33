package sk.zalmezo.mdshared.items;

import org.json.JSONObject;

import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * A message recipient: its name, its id (id_2) and its kind (code).
 */
public class Entity {
    public static final String CODE_DRIVER = "1";
    public static final String CODE_DISPATCHER = "2";
    public static final String CODE_VEHICLE = "3";

    public PropertyText name = new PropertyText("name", "");
    public PropertyText id_2 = new PropertyText("id_2", "");
    public PropertyText code = new PropertyText("code", "");

    public Entity(String name, String id, String code) {
        this.name.setValue(name);
        this.id_2.setValue(id);
        this.code.setValue(code);
    }

    public static Entity fromJson(JSONObject json) {
        return new Entity(json.optString("name"), json.optString("id"), json.optString("code"));
    }

    /**
     * The name, as a recipient picker shows it.
     */
    @Override
    public String toString() {
        return name.getValue();
    }
}
