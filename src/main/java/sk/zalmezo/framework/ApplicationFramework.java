package sk.zalmezo.framework;

import android.app.Application;

import sk.zalmezo.framework.helpers.Logger;

/**
 * Base application: keeps the running instance for static access and tracks screens and actions.
 * No analytics service is reached here, so tracking only logs.
 */
public class ApplicationFramework extends Application {
	private static ApplicationFramework application;
	private static String trackerId;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static ApplicationFramework getApplication() {
		return application;
	}

	public void setTrackerId(String id) {
		trackerId = id;
	}

	public static void trackScreen(String name) {
		Logger.log("Track [" + trackerId + "] screen: " + name);
	}

	public static void trackAction(String category, String action) {
		Logger.log("Track [" + trackerId + "] action: " + category + " / " + action);
	}
}
