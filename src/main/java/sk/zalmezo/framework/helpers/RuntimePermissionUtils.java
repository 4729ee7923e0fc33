/*
 * Asks for and checks Android runtime permissions for an activity. The check methods that take an
 * Activity find which of the given permissions are missing and ask the system for only those. Each
 * request carries a RequestCode ordinal, and checkGrantedResult later turns that code and the
 * grant array back into a GrantPermissionResult. The is...Granted methods take a Context and only
 * query, never prompting. Below API 23 every check reports granted.
 */
package sk.zalmezo.framework.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RuntimePermissionUtils {

	/**
	 * The ordinals are passed as the Android request codes and turned back into constants by
	 * checkGrantedResult, so reordering or inserting constants changes which code maps to which
	 * name.
	 */
	public enum RequestCode {
		INITIAL,SMS,CONTACT,LOCATION,STORAGE,READ_PHONE,UNKNOWN
	}

	/**
	 * Returns true when every permission is already held, when permissions is empty, or below API
	 * 23. Otherwise it requests only the missing permissions and returns false; the user's answer
	 * arrives later in the activity's permission result callback under requestCode.
	 */
	public static boolean checkPermissions(Activity activity,int requestCode, String... permissions){

		if (needCheckRuntimePermission()&&permissions.length>0){
			ArrayList<String> neededPermissions = new ArrayList<>();
			Logger.log("Start check "+permissions.length+" permission/s");
			for (String permission: permissions){
				boolean hasPermission = (ContextCompat.checkSelfPermission(activity, permission)
						== PackageManager.PERMISSION_GRANTED);
				Logger.log("Check "+permission + ": "+hasPermission);
				if (hasPermission==false){
					neededPermissions.add(permission);
				}
			}

			// For example, asking for READ_SMS and READ_CONTACTS while holding only READ_SMS sends
			// a request for READ_CONTACTS alone.
			if (neededPermissions.size()>0){
				ActivityCompat.requestPermissions(activity,
						neededPermissions.toArray(new String[neededPermissions.size()]),
						requestCode);
				Logger.log("Check permission/s: " +neededPermissions.toString()+ ": false");
				return false;
			}
		}
		// Also reached below API 23 or with no permissions, when nothing was actually checked.
		Logger.log("Check permission/s: " +Arrays.toString(permissions)+ ": true");
		return true;
	}

	/**
	 * Uses INITIAL, the same code as checkBackgroundPermission and checkAllTMTPermissions, so a
	 * result handler cannot tell these requests apart by code.
	 */
	public static boolean checkAllMSMPermissions(Activity activity){
		return checkPermissions(
			activity,
			RequestCode.INITIAL.ordinal(),
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_SMS,
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.ACCESS_FINE_LOCATION
		);
	}

	/**
	 * Only reports and never prompts, unlike checkBackgroundPermission. It returns true only on
	 * API 29 or higher when background location is not yet granted.
	 */
	public static boolean needCheckBackgroundPermission(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			boolean hasPermission = (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
					== PackageManager.PERMISSION_GRANTED);
			if (hasPermission) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * Below API 29 background location is not requested separately here, so the method returns
	 * true without a request.
	 */
	public static boolean checkBackgroundPermission(Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			return checkPermissions(activity,
					RequestCode.INITIAL.ordinal(),
					Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		} else {
			return true;
		}
	}

	/**
	 * The list depends on the API level. On API 33 it holds five entries: phone state, fine and
	 * coarse location, activity recognition and notifications. On API 28 it holds four, with
	 * external storage write in place of the two newer permissions.
	 */
	public static boolean checkAllTMTPermissions(Activity activity){

		List<String> permissions = new ArrayList<>();

		permissions.add(Manifest.permission.READ_PHONE_STATE);
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (android.os.Build.VERSION.SDK_INT >= 29) {
			permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.POST_NOTIFICATIONS);
		}
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU){
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		String[] permissionArray = permissions.toArray(new String[permissions.size()]);

		return checkPermissions(
				activity,
				RequestCode.INITIAL.ordinal(),
				permissionArray
		);
	}

	public static boolean checkReadPhoneStatePermission(Activity activity){
		return checkPermissions(
			activity,
			RequestCode.READ_PHONE.ordinal(),
			Manifest.permission.READ_PHONE_STATE
		);
	}


	public static boolean checkReadSmsPermission(Activity activity){
		return checkPermissions(
			activity,
			RequestCode.SMS.ordinal(),
			Manifest.permission.READ_SMS
		);
	}


	/**
	 * Both read and write are required, matching isContactPermissionGranted.
	 */
	public static boolean checkContactPermission(Activity activity){
		return checkPermissions(
			activity,
			RequestCode.CONTACT.ordinal(),
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS
		);
	}

	public static boolean checkLocationPermission(Activity activity){
		return checkPermissions(
			activity,
			RequestCode.LOCATION.ordinal(),
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
		);
	}


	/**
	 * Shares STORAGE with checkStoragePermission, so both come back as the same RequestCode.
	 */
	public static boolean checkWriteStoragePermission(Activity activity){
		return checkPermissions(
				activity,
				RequestCode.STORAGE.ordinal(),				
				Manifest.permission.WRITE_EXTERNAL_STORAGE
			);
	}
	
	public static boolean checkStoragePermission(Activity activity){
		return checkPermissions(
			activity,
			RequestCode.STORAGE.ordinal(),				
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
		);
	}



	//-----------------------------------Permission check wrappers-------------------------

	public static boolean isReadSMSPermissionGranted(Context context){
		// These wrappers only query and never show a prompt. Like checkPermissions, they treat
		// everything as granted below API 23.
		if(needCheckRuntimePermission() == false){	
			Logger.log("Check isReadSmsPermission - NO NEED CHECK");
			return true;	
		}
		boolean granted = (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED);
		Logger.log("Check isReadSmsPermission - "+Boolean.toString(granted));
		return granted;

	}

	public static boolean isContactPermissionGranted(Context context){
		if(needCheckRuntimePermission() == false){	return true;	}
		// If either permission of the pair is missing, the result is false.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED||
				ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}else{
			return true;
		}
	}

	public static boolean isLocationPermissionGranted(Context context){
		if(needCheckRuntimePermission() == false){	return true;	}
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED|| 
			ContextCompat.checkSelfPermission(context,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}else{
			return true;
		}
	}

	public static boolean isWriteStoragePermissionGranted(Context context){
		if(needCheckRuntimePermission() == false){	return true;	}
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				return false;
		}else{
			return true;
		}
	}
	
	public static boolean isStoragePermissionGranted(Context context){
		if(needCheckRuntimePermission() == false){	return true;	}
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
			ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}else{
			return true;
		}
	}

	public static boolean isReadPhoneStateGranted(Context context){
		if(needCheckRuntimePermission() == false){	return true;	}
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
			return false;
		}else{
			return true;
		}
	}

	//-------------------------------------------------------------------------------------

	public static GrantPermissionResult checkGrantedResult(int requestCode, int[] grantResults) {


		// Starts as true, so an empty grantResults array counts as granted.
		boolean granted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}
		// requestCode must be a RequestCode ordinal; any other value, such as one from an
		// unrelated request, throws ArrayIndexOutOfBoundsException. For example, 3 maps to
		// LOCATION.
		return new GrantPermissionResult(RequestCode.values()[requestCode], granted);
	}



	/**
	 * API 23 is the level where runtime permission prompts begin.
	 */
	private static boolean needCheckRuntimePermission() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

}
