/*
 * Login settings that Connector uses whenever the app is not in dispatcher mode.
 */
package sk.zalmezo.mdshared.helpers;

public class SettingsLoginDriver extends SettingsLogin {
}
