/*
 * Login settings that Connector uses in dispatcher mode.
 */
package sk.zalmezo.mdshared.helpers;

public class SettingsLoginDispatcher extends SettingsLogin {
}
