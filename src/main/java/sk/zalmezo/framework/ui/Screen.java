package sk.zalmezo.framework.ui;

import sk.zalmezo.framework.helpers.Logger;

/**
 * One screen is current at a time. show() makes this one current and lets it prepare in
 * onShowing(); draw() paints it through onDrawing().
 */
public class Screen {
	private static Screen currentScreen;

	public void show() {
		Logger.log("Showing screen " + getClass().getSimpleName());
		if (currentScreen != null && currentScreen != this) currentScreen.onExit(this);
		currentScreen = this;
		onShowing();
	}

	public void draw() {
		onDrawing();
	}

	public void onShowing() {
	}

	public void onDrawing() {
	}

	public void onRefresh() {
	}

	public void onBackPressed() {
	}

	/**
	 * Called when another screen, or null when none, takes this one's place.
	 */
	public void onExit(Screen next) {
	}

	public static Screen getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * True only for exactly that class, not for its subclasses.
	 */
	public static boolean isCurrentScreen(Class<?> clazz) {
		return currentScreen != null && currentScreen.getClass() == clazz;
	}
}
