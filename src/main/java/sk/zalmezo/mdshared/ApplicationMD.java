/*
 * Holds process-wide state in static fields: lazily created settings objects, the current phone
 * call state, a dispatcher/driver mode flag and a file provider authority. On startup, onCreate
 * creates all notification channels and the SettingsGroups, then registers a call-state listener.
 * That listener's callback writes telephoneState, which ActivityFcm reads to keep alarm sound
 * quiet during calls. It uses TelephonyCallback from API 31 on and PhoneStateListener before that.
 */
package sk.zalmezo.mdshared;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.mdshared.fcm.NotificationChannelUtils;
import sk.zalmezo.mdshared.helpers.SettingsApplication;
import sk.zalmezo.mdshared.helpers.SettingsGroups;
import sk.zalmezo.mdshared.helpers.SettingsLoginDispatcher;
import sk.zalmezo.mdshared.helpers.SettingsLoginDriver;

public class ApplicationMD extends ApplicationFramework {
    public static SettingsApplication settingsApplication;
    public static SettingsLoginDriver settingsLoginDriver;
    public static SettingsLoginDispatcher settingsLoginDispatcher;
    public static SettingsGroups settingsGroups;

    public static Ringtone ringTone;

    /**
     * Idle until the first callback arrives; only the listener registered below writes it.
     */
    public static int telephoneState = TelephonyManager.CALL_STATE_IDLE;

    private static final int MODE_DISPATCHER = 1;
    private static final int MODE_DRIVER = 2;

    /**
     * Defaults to dispatcher; the mode constants are private, so other code changes it only
     * through setModeDispatcher and setModeDriver.
     */
    public static int mode = MODE_DISPATCHER;

    /**
     * Stays false on API 31 and later when READ_PHONE_STATE is not granted, so a later call can
     * still register once permission exists.
     */
    public boolean isRegisteredTelephonyStateListener = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //  notification channels for apps with targetSdkVersion >= 26
        NotificationChannelUtils.createAllNotificationChannels(this);

        // Created eagerly here, unlike the other settings objects, which their getters create on
        // first use.
        settingsGroups = new SettingsGroups();

        registerTelephonyStateListener();
    }

    /**
     * registerTelephonyCallback takes a TelephonyCallback that also implements the listener
     * interface; this abstract class joins the two so one anonymous instance can be both.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private abstract static class CallTelephonyCallback
            extends TelephonyCallback
            implements TelephonyCallback.CallStateListener { }

    public void registerTelephonyStateListener() {
        // Returns early once registered, so repeated calls never add a second listener.
        if (isRegisteredTelephonyStateListener)
            return;

        TelephonyManager telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // API 31 is Android 12 (S), where call-state callbacks go through TelephonyCallback and
        // need READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= 31) {
            if (checkSelfPermission( Manifest.permission.READ_PHONE_STATE )== PackageManager.PERMISSION_GRANTED) {
                // getMainExecutor delivers call-state changes on the main thread.
                telephonyManager.registerTelephonyCallback(
                        getMainExecutor(),
                        new CallTelephonyCallback() {

                            @Override
                            public void onCallStateChanged(int state) {
                                telephoneState = state;
                            }
                        }
                );

                isRegisteredTelephonyStateListener = true;
            }

        } else {
            // On older versions the listener is registered without a permission check, and the
            // flag is always set.
            telephonyManager.listen(new PhoneStateListener() {
                                    @Override
                                    public void onCallStateChanged(int state, String incomingNumber) {
                                        telephoneState = state;
                                    }
                                }
                    , PhoneStateListener.LISTEN_CALL_STATE);

            isRegisteredTelephonyStateListener = true;
        }
    }

    /**
     * Each settings getter creates its object on the first call and returns that same object
     * afterwards; the public field stays null until then.
     */
    public static SettingsApplication getSettingsApplication() {
        if (settingsApplication==null) {
            settingsApplication = new SettingsApplication();
        }
        return settingsApplication;
    }

    public static SettingsLoginDriver getSettingsLoginDriver() {
        if (settingsLoginDriver==null) {
            settingsLoginDriver = new SettingsLoginDriver();
        }
        return settingsLoginDriver;
    }

    public static SettingsLoginDispatcher getSettingsLoginDispatcher() {
        if (settingsLoginDispatcher==null) {
            settingsLoginDispatcher = new SettingsLoginDispatcher();
        }
        return settingsLoginDispatcher;
    }

    public static void setModeDispatcher() {
        ApplicationMD.mode =  MODE_DISPATCHER;
    }
    public static void setModeDriver() {
        ApplicationMD.mode =  MODE_DRIVER;
    }
    public static boolean isModeDispatcher() {
        return ApplicationMD.mode == MODE_DISPATCHER;
    }
    public static boolean isModeDriver() {
        return ApplicationMD.mode == MODE_DRIVER;
    }

    public static String fileProviderAuthority;

    public static void setFileProviderAuthority(String authority) {
        fileProviderAuthority = authority;
    }
    /**
     * Returns an empty string instead of null until setFileProviderAuthority is called.
     */
    public static String getFileProviderAuthority() {
        return fileProviderAuthority!=null?fileProviderAuthority:"";
    }
}
