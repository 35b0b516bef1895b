/*
 * Checks that the settings object is the very instance SyncManager hands out, and that values set
 * through it, or written straight into its preferences, are still there after a reload.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.db.discovery.PeerInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	@Test
	public void settingsAreTheSyncManagerAndKeepWhatIsStored() {
		AppSettings settings = AppSettings.getInstance();
		assertSame(settings, SyncManager.getInstance());

		settings.sync();
		settings.setProgress(150);
		settings.setPeers(Collections.singletonList(PeerInfo.createPreset("desk", "127.0.0.1", 8072)));
		settings.connect();
		// A settings screen stores its list value as text.
		String limitKey = AndroidApp.instance.getString(ResourceIds.RawIds.pref_self_destruct_key);
		// Written as the string "10" directly into the preferences, not through a setter; the
		// assertion below expects getLimit to read it back after reload as the int 10.
		settings.getPreferences().edit().putString(limitKey, "10").commit();
		settings.reload();

		assertEquals(150, settings.getProgress());
		assertEquals(10, settings.getLimit());
		assertEquals("desk", settings.getPeers().get(0).name);
		assertEquals(8072, settings.getPeers().get(0).port);
	}
}
