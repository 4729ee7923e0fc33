package sk.zalmezo.mdshared.helpers;

import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * Where the dispatch server is and who logs in to it; server is its base address, such as
 * "http://localhost:8090".
 */
public abstract class SettingsLogin extends Settings {
    public PropertyText server = new PropertyText("server", "");
    public PropertyText login = new PropertyText("login", "");
    public PropertyText password = new PropertyText("password", "");

    protected SettingsLogin() {
        load();
    }
}
