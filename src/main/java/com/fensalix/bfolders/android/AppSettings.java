package com.fensalix.bfolders.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fensalix.bfolders.app.ContactDisplayFormat;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.SyncManager;
import com.fensalix.db.discovery.PeerInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import lordevio.NetworkDiscoveryThread;

/**
 * The app's settings, kept in the "userprefs" shared preferences that the settings screens write.
 * It is the program's SyncManager: the first getInstance() makes SyncManager.getInstance() return
 * it. Changes go between sync() and connect(): sync() re-reads the preferences, the setters change
 * the values, and connect() writes them back and tells the listeners.
 */
public class AppSettings extends SyncManager {

	public static final String PREFS_NAME = "userprefs";

	public static final int DEFAULT_PORT = 8072;

	private static final String PEERS_KEY = "peers";
	private static final String DEVICE_NAME_KEY = "deviceName";
	private static final String USER_NAME_KEY = "userName";
	private static final String SYNC_INTERVAL_KEY = "syncInterval";
	private static final String SYNC_ENABLED_KEY = "syncEnabled";
	private static final String GROUP_FOLDERS_KEY = "groupFolders";
	private static final String AUTO_LINK_KEY = "autoLinkPhoneNumbers";
	private static final String MASK_PASSWORDS_KEY = "maskPasswords";
	private static final String MASK_NUMBERS_KEY = "maskSecretNumbers";
	private static final String NUMPAD_MODE_KEY = "numpadMode";
	private static final String IDLE_TIMEOUT_KEY = "idleTimeout";
	private static final String CLIPBOARD_TIMEOUT_KEY = "clipboardTimeout";
	/** Comma-separated IPv4 addresses that discovery probes; absent, it probes the local subnets. */
	private static final String DISCOVERY_TARGETS_KEY = "discoveryTargets";
	private static final String DISCOVERY_PORT_KEY = "discoveryPort";

	private final Context appContext;

	private final SharedPreferences preferences;

	/**
	 * The settings list's on/off entry (key fingerprint_unlock_key) is the theme toggle: it
	 * restarts the app, and the theme reads it.
	 */
	private boolean alternateTheme;
	private boolean numpadMode;

	private AppSettings(Context context) {
		this.appContext = context;
		this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		load();
		instance = this;
	}

	/**
	 * The settings belong to the running Application; a new one gets new settings.
	 */
	public static synchronized AppSettings getInstance() {
		if (!(instance instanceof AppSettings) || ((AppSettings) instance).appContext != AndroidApp.instance) {
			new AppSettings(AndroidApp.instance);
		}
		return (AppSettings) instance;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	private String key(int resId) {
		return appContext.getString(resId);
	}

	private int getInt(String key, int defaultValue) {
		// List and text preferences store their values as strings.
		Object value = preferences.getAll().get(key);
		if (value instanceof Integer) return (Integer) value;
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	private synchronized void load() {
		port = getInt(key(ResourceIds.RawIds.pref_port_key), DEFAULT_PORT);
		limit = getInt(key(ResourceIds.RawIds.pref_self_destruct_key), Integer.MAX_VALUE);
		progress = getInt(key(ResourceIds.RawIds.length_percent_key), 100);
		sharePath = preferences.getString(key(ResourceIds.RawIds.font_scale_key), "0");
		context = ContactDisplayFormat.fromCode(preferences.getString(key(ResourceIds.RawIds.contact_format_key), null));
		alternateTheme = preferences.getBoolean(key(ResourceIds.RawIds.fingerprint_unlock_key), false);
		deviceName = preferences.getString(DEVICE_NAME_KEY, Build.MODEL);
		userName = preferences.getString(USER_NAME_KEY, null);
		syncCount = getInt(SYNC_INTERVAL_KEY, 0);
		enabled = preferences.getBoolean(SYNC_ENABLED_KEY, false);
		locked = preferences.getBoolean(GROUP_FOLDERS_KEY, true);
		paired = preferences.getBoolean(AUTO_LINK_KEY, true);
		online = preferences.getBoolean(MASK_PASSWORDS_KEY, true);
		closed = preferences.getBoolean(MASK_NUMBERS_KEY, true);
		numpadMode = preferences.getBoolean(NUMPAD_MODE_KEY, false);
		peers = readPeers(preferences.getString(PEERS_KEY, null));
		probeTargets = readTargets(preferences.getString(DISCOVERY_TARGETS_KEY, null));
		discoveryPort = getInt(DISCOVERY_PORT_KEY, NetworkDiscoveryThread.DEFAULT_PORT);
	}

	private static List<Inet4Address> readTargets(String addresses) {
		if (addresses == null) return null;
		List<Inet4Address> list = new ArrayList<Inet4Address>();
		for (String address : addresses.split(",")) {
			if (address.trim().length() == 0) continue;
			try {
				InetAddress target = InetAddress.getByName(address.trim());
				if (target instanceof Inet4Address) list.add((Inet4Address) target);
			} catch (UnknownHostException e) {
				// an unknown address gets no probe
			}
		}
		return list;
	}

	private static List<PeerInfo> readPeers(String encoded) {
		List<PeerInfo> list = new ArrayList<PeerInfo>();
		if (encoded == null || encoded.length() == 0) return list;
		try {
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(encoded)));
			int count = dis.readInt();
			for (int i = 0; i < count; i++) {
				list.add(PeerInfo.deserializRegistered(dis));
			}
		} catch (IOException | IllegalArgumentException e) {
			// unreadable list: no peers
		}
		return list;
	}

	private static String writePeers(List<PeerInfo> peers) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(peers.size());
			for (PeerInfo peer : peers) {
				peer.serializeRegistered(dos);
			}
			dos.flush();
			return Base64.getEncoder().encodeToString(bos.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts an edit: the values are read again from the preferences, so what the settings
	 * screens stored is not overwritten by connect().
	 */
	@Override
	public void sync() {
		load();
	}

	/**
	 * Ends an edit: the values are stored and the listeners are told.
	 */
	@Override
	public void connect() {
		synchronized (this) {
			preferences.edit()
				.putString(key(ResourceIds.RawIds.pref_port_key), String.valueOf(port))
				.putString(key(ResourceIds.RawIds.pref_self_destruct_key), String.valueOf(limit))
				.putString(key(ResourceIds.RawIds.length_percent_key), String.valueOf(progress))
				.putString(key(ResourceIds.RawIds.font_scale_key), sharePath)
				.putString(key(ResourceIds.RawIds.contact_format_key), context.getCode())
				.putBoolean(key(ResourceIds.RawIds.fingerprint_unlock_key), alternateTheme)
				.putString(DEVICE_NAME_KEY, deviceName)
				.putString(USER_NAME_KEY, userName)
				.putString(SYNC_INTERVAL_KEY, String.valueOf(syncCount))
				.putBoolean(SYNC_ENABLED_KEY, enabled)
				.putBoolean(GROUP_FOLDERS_KEY, locked)
				.putBoolean(AUTO_LINK_KEY, paired)
				.putBoolean(MASK_PASSWORDS_KEY, online)
				.putBoolean(MASK_NUMBERS_KEY, closed)
				.putBoolean(NUMPAD_MODE_KEY, numpadMode)
				.putString(PEERS_KEY, writePeers(peers))
				.commit();
		}
		notifyListeners();
	}

	/**
	 * Takes up what was written to the preferences directly, then tells the listeners.
	 */
	public void reload() {
		load();
		notifyListeners();
	}

	/**
	 * Date and time formats of the device, and today from midnight to the last millisecond as the
	 * agenda window.
	 */
	@Override
	public DateFormats getSession() {
		DateFormats formats = new DateFormats();
		formats.dateFormat = android.text.format.DateFormat.getDateFormat(appContext);
		formats.timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_MONTH, 1);
		end.add(Calendar.MILLISECOND, -1);
		formats.startCalendar = start;
		formats.endCalendar = end;
		return formats;
	}

	@Override
	public synchronized void setPort(int port) {
		this.port = port;
	}

	@Override
	public synchronized void setSyncCount(int count) {
		this.syncCount = count;
	}

	@Override
	public synchronized void setDeviceName(String name) {
		this.deviceName = name;
	}

	@Override
	public synchronized void setPeers(List<PeerInfo> newPeers) {
		this.peers = new ArrayList<PeerInfo>(newPeers);
	}

	@Override
	public synchronized void setProgress(int percent) {
		this.progress = percent;
	}

	@Override
	public synchronized void setSharePath(String sharePath) {
		this.sharePath = sharePath;
	}

	@Override
	public synchronized void setLimit(int limit) {
		this.limit = limit;
	}

	@Override
	public synchronized void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public synchronized void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public synchronized void setPaired(boolean paired) {
		this.paired = paired;
	}

	@Override
	public synchronized void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public synchronized void setContactFormat(ContactDisplayFormat format) {
		this.context = format;
	}

	public synchronized boolean isFingerprintUnlockEnabled() {
		return alternateTheme;
	}

	public synchronized void setFingerprintEnabled(boolean enabled) {
		this.alternateTheme = enabled;
	}

	public synchronized boolean isNumpadMode() {
		return numpadMode;
	}

	public synchronized void setNumpadMode(boolean numpadMode) {
		this.numpadMode = numpadMode;
	}

	public synchronized boolean isAlternateTheme() {
		return alternateTheme;
	}

	/**
	 * True when both the old and the new database were found, so the user can choose between
	 * them.
	 */
	public boolean hasDbLocationChoice() {
		return preferences.getBoolean(key(R.string.pref_both_databases_found_key), false);
	}

	/**
	 * Seconds without user activity before the database is locked.
	 */
	public int getIdleTimeout() {
		return getInt(IDLE_TIMEOUT_KEY, 300);
	}

	/**
	 * Seconds before a copied field is cleared from the clipboard.
	 */
	public int getClipboardTimeout() {
		return getInt(CLIPBOARD_TIMEOUT_KEY, 60);
	}
}
