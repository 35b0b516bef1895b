/*
 * Drives the app's sync screens under Robolectric against a real second database. Setup writes the
 * app's sync and discovery ports into the shared preferences, launches the app and creates its
 * database. It then restores a backup of that database into a peer whose sync server listens on
 * another free port. Tests open the sync screen through the drawer, add or change peers through
 * the details screen and context menu, and wait with until, which steps the app and the main
 * looper until a condition holds. Teardown stops the peer's server, the discovery service and the
 * app's server.
 */
package com.fensalix.bfolders.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensalix.bfolders.app.FolderAppInitializer;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.KeyManagerProvider;
import com.fensalix.db.Database;
import com.fensalix.db.LockingReason;
import com.fensalix.db.SyncServerParams;
import com.fensalix.db.Transaction;
import com.fensalix.db.discovery.PeerInfo;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sync screens against a second database that holds the same key and serves on 127.0.0.1.
 * Discovery listens on a free UDP port and probes nothing, or only 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest {
	/**
	 * Holds the backup zip and the peer's database directory; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The launched main activity; it holds the drawer, and each sync screen is started from it.
	 */
	private Activity main;
	/**
	 * Restored from the app's own backup and logged in with the same password, so it holds the
	 * same key and data as the app.
	 */
	private Database peer;
	/**
	 * port is the app's own sync port as written to the settings; peerPort is where the peer's
	 * sync server listens.
	 */
	private int port, peerPort;

	@Before
	public void appAndPeer() throws Exception {
		port = freePort();
		Application app = RuntimeEnvironment.getApplication();
		// The socket only finds a free UDP port; try-with-resources closes it before the app is
		// launched, so the app's discovery can bind that port.
		try (DatagramSocket udp = new DatagramSocket(0)) {
			// commit writes synchronously, so the settings are in place before launch reads them;
			// the empty discoveryTargets leaves discovery nothing to probe.
			app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
					.putString(app.getString(ResourceIds.RawIds.pref_port_key), String.valueOf(port))
					.putString("discoveryTargets", "")
					.putString("discoveryPort", String.valueOf(udp.getLocalPort())).commit();
		}
		main = AppHost.launch().get();
		AppHost.bindCommands();
		AppHost.bindSharedState();
		AppHost.createDatabase(main, "secret1");
		File zip = BaseController.getDatabase().backup(new File(tmp.getRoot(), "app.zip").getPath());
		peer = new Database(new FolderAppInitializer(), new KeyManagerProvider());
		peer.init(new File(tmp.getRoot(), "peer"));
		peer.restoreBackup(zip);
		peer.logIn("secret1", false);
		peerPort = freePort();
		// Params are set before start, so the server listens on peerPort.
		peer.getSyncServer().setParams(new SyncServerParams(peerPort));
		peer.getSyncServer().start();
	}

	@After
	public void stop() {
		peer.getSyncServer().shutdown();
		AppController.getInstance().getStateManager().getDiscoveryService().stop();
		BaseController.getDatabase().getSyncServer().shutdown();
	}

	private static int freePort() throws Exception {
		// Binding to port 0 lets the system pick a free port; the socket is closed on return and
		// only the number is kept.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Lets the app run, its clock going on with the real one, until done (at most 20 s). */
	private static void until(BooleanSupplier done) throws Exception {
		// At most 40 rounds of 500 ms, which is the 20 s limit; the condition is checked before
		// each round, so a condition already true costs no waiting, and the final assert fails the
		// test if it never came true.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			AppHost.settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertTrue(done.getAsBoolean());
	}

	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		StringBuilder out = new StringBuilder();
		// The instanceof check in the condition ends the loop at once for a plain View, which adds
		// nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}

	private static String row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row from its current data, whether or
		// not that row is laid out.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** The position of the listed peer whose row shows the text, or -1. */
	private static int find(ListView list, String text) {
		// Gives -1 while the list is hidden or has no adapter, so until can poll before the screen
		// fills the list; the first matching row wins.
		for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (row(list, i).contains(text))
				return i;
		return -1;
	}

	/** The drawer's Sync entry, then the screen it starts. */
	private ActivityController<SyncActivity> openSync() throws Exception {
		ListView nav = main.findViewById(ResourceIds.IdIds.NAV_LIST);
		int sync = ((NavigationAdapter) nav.getAdapter()).getPosition(NavigationAdapter.MenuItem2.SYNC);
		nav.performItemClick(null, sync, sync);
		AppHost.settle();
		// The click makes main start SyncActivity; its intent is taken from main's shadow, and
		// setup runs the new screen through create, start and resume.
		return Robolectric.buildActivity(SyncActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** "Add", the details screen filled in and saved; true when it saved and closed. */
	private boolean addPeer(ActivityController<SyncActivity> sync, String name, String host, String port) throws Exception {
		sync.get().findViewById(R.id.bu_open).performClick();
		ActivityController<PeerDetailsActivity> details = Robolectric.buildActivity(PeerDetailsActivity.class,
				shadowOf(sync.get()).getNextStartedActivity());
		// Pausing the sync screen before the details screen starts, and resuming it only after the
		// details screen pauses, follows the order Android uses when one screen covers another.
		sync.pause();
		details.setup();
		((EditText) details.get().findViewById(ResourceIds.IdIds.NAME_FIELD)).setText(name);
		((EditText) details.get().findViewById(ResourceIds.IdIds.HOST_FIELD)).setText(host);
		((EditText) details.get().findViewById(ResourceIds.IdIds.PORT_FIELD)).setText(port);
		details.get().findViewById(ResourceIds.IdIds.SAVE_BUTTON).performClick();
		// Read before the lifecycle calls below: true means the save click finished the screen; on
		// refused input it stays open with an alert, and it is torn down either way.
		boolean saved = details.get().isFinishing();
		details.pause();
		sync.resume();
		details.stop().destroy();
		AppHost.settle();
		return saved;
	}

	/** Long-presses the peer's row and picks the entry of the context menu. */
	private static void contextMenu(ListView list, String peer, String entry) throws Exception {
		// Measuring and laying out the list makes it create child views, which getChildAt needs; a
		// row's child index equals its adapter position because the fresh layout starts at the
		// top.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(find(list, peer)).performLongClick();
		// The long click opens an AlertDialog whose list holds the menu entries; each entry whose
		// label equals entry is clicked.
		ListView entries = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		for (int i = 0; i < entries.getCount(); i++)
			if (entries.getAdapter().getItem(i).toString().equals(entry))
				entries.performItemClick(null, i, i);
		AppHost.settle();
	}

	@Test
	public void openingSyncServesOnThePortFromTheSettings() throws Exception {
		ActivityController<SyncActivity> sync = openSync();
		// With no discovery targets set, the status shows discovery off next to the port taken
		// from the settings.
		until(() -> texts(sync.get().findViewById(R.id.statusText)).contains("Port: " + port + "\nDiscovery: off"));
		assertTrue(BaseController.getDatabase().getSyncServer().isStarted());
		sync.get().getOnBackPressedDispatcher().onBackPressed();
		assertTrue(sync.get().isFinishing());
		sync.pause().stop().destroy();
		// The server runs while the screen is open and stops after it is destroyed, which can take
		// some looper rounds.
		until(() -> !BaseController.getDatabase().getSyncServer().isStarted());
	}

	@Test
	public void aPeerAddedByAddressIsListedAndKept() throws Exception {
		ActivityController<SyncActivity> sync = openSync();
		// Each entry is host, port and the expected alert: an empty host, a port that is not a
		// number, and 70000, above 65535.
		String[][] refused = { { "", "1", "Enter the address of the device." }, { "127.0.0.1", "x", "The port must be a number." },
				{ "127.0.0.1", "70000", "The port must be a number from 0 to 65535." } };
		for (String[] entry : refused) {
			assertFalse(addPeer(sync, "Desk", entry[0], entry[1]));
			assertEquals(entry[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertTrue(addPeer(sync, "Desk", "127.0.0.1", String.valueOf(peerPort)));
		ListView list = sync.get().findViewById(R.id.lv_entries);
		until(() -> find(list, "Desk|127.0.0.1:" + peerPort) >= 0);
		// what a new start reads
		AppSettings.getInstance().setPeers(Collections.emptyList());
		AppSettings.getInstance().reload();
		assertEquals(Collections.singletonList(PeerInfo.createPreset("Desk", "127.0.0.1", peerPort)), AppSettings.getInstance().getPeers());
	}

	@Test
	public void syncNowBringsThePeersItem() throws Exception {
		// The peer gets an item the app lacks, committed before the sync, so its title showing in
		// the app proves the sync brought it over.
		Transaction t = peer.beginTransaction(LockingReason.USER_COMMAND);
		t.setPropertyAsString(t.addItem(FolderAppInitializer.getFolders(t), "jla:Folder"), "jlas:title", "FromPeer");
		t.commit();
		peer.endTransaction();
		ActivityController<SyncActivity> sync = openSync();
		addPeer(sync, "Desk", "127.0.0.1", String.valueOf(peerPort));
		ListView list = sync.get().findViewById(R.id.lv_entries);
		until(() -> find(list, "Desk") >= 0);
		int position = find(list, "Desk");
		// Clicking a peer's row starts a sync with it; the row then reports completion, the item
		// shows in the main window and, two seconds on, the sync screen finishes.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		until(() -> row(list, find(list, "Desk")).contains("Synchronization complete"));
		until(() -> texts(main.getWindow().getDecorView()).contains("FromPeer"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sync.get().isFinishing());
	}

	@Test
	public void blockAndForgetDropThePeer() throws Exception {
		ActivityController<SyncActivity> sync = openSync();
		addPeer(sync, "Desk", "127.0.0.1", String.valueOf(peerPort));
		addPeer(sync, "Laptop", "127.0.0.1", "1");
		ListView list = sync.get().findViewById(R.id.lv_entries);
		until(() -> find(list, "Laptop") >= 0);
		contextMenu(list, "Desk", "Forget");
		until(() -> find(list, "Desk") < 0);
		contextMenu(list, "Laptop", "Block");
		until(() -> find(list, "Laptop") < 0);
		// Forget and Block both remove the peer from the stored list and leave no peer selected.
		assertTrue(AppSettings.getInstance().getPeers().isEmpty());
		assertNull(AppController.getInstance().getStateManager().getSelectedPeer());
	}

	/**
	 * A probe to 127.0.0.1 on the shared UDP port reaches one socket on this machine, here the
	 * app's own responder, which answers with this device's name and sync port.
	 */
	@Test
	public void discoveryListsAPeerAnsweringOnThisMachine() throws Exception {
		AppSettings.getInstance().getPreferences().edit().putString("discoveryTargets", "127.0.0.1").commit();
		AppSettings.getInstance().reload();
		ActivityController<SyncActivity> sync = openSync();
		ListView list = sync.get().findViewById(R.id.lv_entries);
		// The listed peer is the app itself, answering with its own sync port.
		until(() -> find(list, "127.0.0.1:" + port) >= 0);
		assertTrue(texts(sync.get().findViewById(R.id.statusText)).contains("Discovery: on"));
	}
}
