/*
 * Robolectric tests of the framework layer, each run on a freshly built ActivityFramework. They
 * check that the permission helpers ask only for what is missing and map request results to codes,
 * and that one framework dialog is shown at a time, with onExit called as each one closes. They
 * also check that a LinkHolder lays its links out in rows, and that survey answers build the
 * matching component and move on to the next question.
 */
package sk.zalmezo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import sk.zalmezo.framework.helpers.GrantPermissionResult;
import sk.zalmezo.framework.helpers.RuntimePermissionUtils;
import sk.zalmezo.framework.helpers.RuntimePermissionUtils.RequestCode;
import sk.zalmezo.framework.ui.Dialog;
import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.mt.components.ClickableItem;
import sk.zalmezo.mt.components.EditBox;
import sk.zalmezo.mt.screens.surveys.Answer;
import sk.zalmezo.mt.screens.surveys.Question;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
	private ActivityFramework activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(ActivityFramework.class).setup().get();
	}

	@Test
	public void permissionsRequestOnlyMissingOnesAndMapTheAnswer() {
		// With phone state granted up front, the initial request must leave it out and ask for the
		// other four.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertFalse(RuntimePermissionUtils.checkAllMSMPermissions(activity));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(RequestCode.INITIAL.ordinal(), request.requestCode);
		assertFalse(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
		assertEquals(4, request.requestedPermissions.length);

		// Granting everything requested makes the check pass, while the contact permission is not
		// in that set and stays denied.
		shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
		assertTrue(RuntimePermissionUtils.checkAllMSMPermissions(activity));
		assertTrue(RuntimePermissionUtils.isReadPhoneStateGranted(activity));
		assertFalse(RuntimePermissionUtils.isContactPermissionGranted(activity));

		// One denied result out of two makes the whole STORAGE answer not granted, while an empty
		// result array counts as granted.
		GrantPermissionResult result = RuntimePermissionUtils.checkGrantedResult(RequestCode.STORAGE.ordinal(),
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(RequestCode.STORAGE, result.requestCode);
		assertFalse(result.granted);
		assertTrue(RuntimePermissionUtils.checkGrantedResult(RequestCode.SMS.ordinal(), new int[0]).granted);
	}

	public static class Exiting extends Dialog {
		/**
		 * Static so the count carries across dialog instances; it is reset at the start of the
		 * dialog test.
		 */
		static int exits = 0;

		@Override
		public void onExit(Screen next) {
			exits++;
		}
	}

	@Test
	public void oneDialogAtATimeAndBackHidesIt() {
		Exiting.exits = 0;
		Dialog.showDialog(Exiting.class);
		android.app.Dialog first = Dialog.dialog;
		assertTrue(first.isShowing());

		// Showing a second dialog closes the first, counted by one onExit call; idling the main
		// looper runs the queued work before the checks.
		Dialog.showDialog(Exiting.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.isShowing());
		assertEquals(1, Exiting.exits);
		assertTrue(Dialog.dialog.isShowing());

		// Back closes the remaining dialog, clears both the static dialog and the current dialog,
		// and brings onExit to two calls.
		Dialog.dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Dialog.dialog);
		assertNull(Dialog.getCurrentDialog());
		assertEquals(2, Exiting.exits);
	}

	@Test
	public void linksAreLaidOutInRowsAndTheLastRowIsPadded() {
		// 320 px wide at density 1: 150 dp links give two a row
		LinkHolder holder = new LinkHolder();
		for (int i = 0; i < 5; i++) holder.links.add(new Link());
		LinearLayout container = new LinearLayout(activity);
		LinearLayout view = (LinearLayout) holder.getView(container);

		// Five links at two a row make three rows, and the last row holds one link and one
		// invisible filler.
		assertEquals(3, view.getChildCount());
		LinearLayout last = (LinearLayout) view.getChildAt(2);
		assertEquals(2, last.getChildCount());
		assertEquals(View.VISIBLE, last.getChildAt(0).getVisibility());
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());

		// a holder with no links yet builds an empty view
		assertEquals(0, ((LinearLayout) new LinkHolder().getView(container)).getChildCount());
	}

	@Test
	public void surveyAnswersShowTheirComponentsAndLeadToTheNextQuestion() {
		Question next = new Question();
		// Built with a hint and true, the answer is needed and shows an EditBox whose hint is that
		// text.
		Answer typed = new Answer(next, "Your name", true);
		assertTrue(typed.getComponent() instanceof EditBox);
		assertTrue(typed.isNeeded());
		View box = typed.getComponent().getView(new LinearLayout(activity));
		assertEquals("Your name", ((EditText) box).getHint().toString());

		// Built with a string resource and a question, the answer is not needed and shows a
		// ClickableItem; clicking it makes the next question the current screen.
		Answer clicked = new Answer(next, android.R.string.ok, "Ready?");
		assertTrue(clicked.getComponent() instanceof ClickableItem);
		assertFalse(clicked.isNeeded());
		clicked.getComponent().getView(new LinearLayout(activity)).performClick();
		assertSame(next, Screen.getCurrentScreen());
	}
}
