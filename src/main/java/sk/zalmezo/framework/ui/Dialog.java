/*
 * Shows a screen as a borderless platform dialog that nearly fills the width of the activity's
 * display. Only one dialog is tracked at a time in static fields. show dismisses any existing
 * dialog, builds and shows the new one, then calls onShowing. When the platform dialog stops, it
 * clears that state and calls onExit on the recorded dialog.
 */
package sk.zalmezo.framework.ui;

import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Logger;

public class Dialog extends Screen{
	/**
	 * Static and shared by every subclass; onStop resets it to null when the platform dialog goes
	 * away.
	 */
	public static android.app.Dialog dialog;
	private static Dialog currentDialog;

	public void show(){
		hide();
		Logger.log("Showing dialog "+getClass().getSimpleName());
		draw();
		onShowing();
	}
	
	@Override
	public void draw() {
		if(dialog!=null) hide();
		dialog = new android.app.Dialog(ActivityFramework.getActivity()){

			@Override
			public void onBackPressed() {
				Dialog.this.onBackPressed();
			}

			@Override
			protected void onStop() {
				Logger.log("Stopping dialog "+Dialog.this.getClass().getSimpleName());
				super.onStop();
				dialog = null;
				if (currentDialog!=null) currentDialog.onExit(null);
				currentDialog = null;
			}
			
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		LayoutParams lp = new LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		Logger.log("Screen width = "+ActivityFramework.getActivity().getWindowManager().getDefaultDisplay().getWidth());
		// The width is the display width in pixels minus 20, for example 1060 on a 1080-pixel
		// display. The height follows the content.
		lp.width = ActivityFramework.getActivity().getWindowManager().getDefaultDisplay().getWidth() - 20;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		currentDialog = this;
	}
	
	public static Dialog getCurrentDialog(){
		return currentDialog;
	}

	public static void hide(){
		try{
			if(dialog!=null) dialog.dismiss();				
		} catch (Exception e) {
		  e.printStackTrace();
		}

	}
	
	/**
	 * clazz must be a Dialog subclass with a public no-argument constructor. Any failure is
	 * printed and swallowed, and no dialog appears.
	 */
	public static void showDialog(Class<?> clazz){
		try {
			((Dialog) clazz.newInstance()).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		hide();
	}

}
