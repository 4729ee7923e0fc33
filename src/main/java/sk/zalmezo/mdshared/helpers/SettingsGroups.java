/*
 * A Settings subclass that adds no properties of its own.
 */
package sk.zalmezo.mdshared.helpers;

public class SettingsGroups extends Settings {
}
