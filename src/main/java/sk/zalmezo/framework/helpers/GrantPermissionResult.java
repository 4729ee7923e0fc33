package sk.zalmezo.framework.helpers;

/**
 * The outcome of a permission request: which request it answers and whether all was granted.
 */
public class GrantPermissionResult {
	public final RuntimePermissionUtils.RequestCode requestCode;
	public final boolean granted;

	public GrantPermissionResult(RuntimePermissionUtils.RequestCode requestCode, boolean granted) {
		this.requestCode = requestCode;
		this.granted = granted;
	}
}
