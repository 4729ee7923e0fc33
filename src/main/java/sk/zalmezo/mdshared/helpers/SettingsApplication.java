/*
 * Holds the app-wide preferences as named properties with defaults: auto-alarm notification,
 * vibration and sound, language, whether the calling notice is shown, and the guide address. The
 * constructor then loads stored values over those defaults.
 */
package sk.zalmezo.mdshared.helpers;

import sk.zalmezo.framework.basics.properties.PropertyBoolean;
import sk.zalmezo.framework.basics.properties.PropertyText;

/**
 * soundAutoAlarms: "0" silent, "1" alarm 1, "2" alarm 2, "3" alarm 3, "4" the file in
 * soundAutoAlarmsCustom.
 */
public class SettingsApplication extends Settings {
    public PropertyBoolean notifyAutoAlarms = new PropertyBoolean("notifyAutoAlarms", true);
    public PropertyBoolean vibrateAutoAlarms = new PropertyBoolean("vibrateAutoAlarms", true);
    public PropertyText soundAutoAlarms = new PropertyText("soundAutoAlarms", "1");
    public PropertyText soundAutoAlarmsCustom = new PropertyText("soundAutoAlarmsCustom", "");
    public PropertyText language = new PropertyText("language", "en");
    /**
     * DialogInfoCallingDriver sets this to false and saves it once its notice is confirmed.
     */
    public PropertyBoolean showPhoneInfo = new PropertyBoolean("showPhoneInfo", true);
    /** where the guides lie; GuideGetter appends the guide's file name */
    public PropertyText guideUrl = new PropertyText("guideUrl", "https://manuals.example/docs/");

    public SettingsApplication() {
        // Java runs the field initializers above only after the Settings constructor returns, so
        // load() is called here, when the properties already exist.
        load();
    }
}
