/*
 * Robolectric test that drives PermissionFragment through a sequence of camera permission requests
 * and checks which request codes reach the host activity's ValueListener. A denial reports nothing
 * and shows a PermissionRationaleDialog carrying the request's message. An interrupted request
 * reports nothing, a grant reports its code, and a permission already held is reported with no
 * system prompt to answer.
 */
package app.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
	public static class HostActivity extends AppCompatActivity implements ValueListener {
		/**
		 * Codes the fragment reported, in arrival order; the assertions compare whole lists
		 * against it.
		 */
		final List<Integer> values = new ArrayList<>();

		@Override
		public void onValue(int value) {
			values.add(value);
		}
	}

	private static PermissionFragment addFragment(HostActivity activity) {
		PermissionFragment fragment = new PermissionFragment();
		// commitNow attaches the fragment synchronously, so it can request permissions at once and
		// sits at index 0 of the fragment list.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
		return fragment;
	}

	/**
	 * Answers the system's permission request as the user would, through the activity's result
	 * dispatch, which also ends the request so that the next one is not cancelled. No results is
	 * how the system reports an interrupted request.
	 */
	private static void answer(HostActivity activity, int... results) {
		// Runs pending main-looper work so the fragment's request is recorded before
		// getLastRequestedPermission reads it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		Intent data = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, results.length == 0 ? new String[0] : request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deniedShowsRationaleGrantedReportsToListener() {
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		PermissionFragment fragment = addFragment(activity);
		String camera = Manifest.permission.CAMERA;

		fragment.requestPermission(camera, "The camera scans codes", 7);
		answer(activity, PackageManager.PERMISSION_DENIED);
		assertTrue(activity.values.isEmpty());
		// Index 1 because the permission fragment added first holds index 0; the rationale dialog
		// is the next fragment added.
		Fragment dialog = activity.getSupportFragmentManager().getFragments().get(1);
		assertTrue(dialog instanceof PermissionRationaleDialog);
		assertEquals("The camera scans codes", dialog.getArguments().getString("message"));

		fragment.requestPermission(camera, "interrupted", 10);
		// No results models the interrupted case, so code 10 must not reach the listener.
		answer(activity);
		assertTrue(activity.values.isEmpty());

		fragment.requestPermission(camera, "again", 8);
		answer(activity, PackageManager.PERMISSION_GRANTED);
		assertEquals(List.of(8), activity.values);

		// Granting through the application shadow makes the next request find the permission
		// already held, so code 9 arrives without any answer step.
		shadowOf((Application) activity.getApplicationContext()).grantPermissions(camera);
		fragment.requestPermission(camera, "granted", 9);
		assertEquals(List.of(8, 9), activity.values);
	}
}
