package com.fensalix.bfolders.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fensalix.bfolders.base.BaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartCreatesTheDatabase() throws Exception {
		Activity activity = AppHost.launch().get();
		AppHost.createDatabase(activity, "secret1");
		assertNull(activity.findViewById(ResourceIds.IdIds.passwordField));
		assertTrue(BaseController.getDatabase().isLoggedInLocally());
	}
}
