/*
 * Before the base startup runs, configures the shared application for dispatcher mode, with a
 * tracker ID and a file provider authority.
 */
package sk.zalmezo.mdlite;

import sk.zalmezo.mdshared.ApplicationMD;

public class ApplicationMDDispatcher extends ApplicationMD {
	
	public static final String  TRACKER_ID = "UA-00000000-0";
	
	public void onCreate(){
		setTrackerId(TRACKER_ID);
		setModeDispatcher();
		setFileProviderAuthority("sk.zalmezo.mdlite.fileprovider");
		super.onCreate();
	}

}
