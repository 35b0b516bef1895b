/*
 * Shows the app's settings as preference screens and wires each entry to its behaviour. On devices
 * older than Honeycomb, onCreate binds the preferences to the "userprefs" file and uses the intent
 * action to pick one XML screen; on newer devices, onBuildHeaders loads a header list instead.
 * Each show method inflates its screen and attaches listeners that open DialogActivity with a
 * dialog class name, run an AppController action or command, or vet a new value before it is
 * stored. Two shared-preference listeners keep the text size summaries current and are removed in
 * onDestroy. All input events and lifecycle steps are reported to AppController.
 */
package com.fensalix.bfolders.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.fensalix.bfolders.android.common.BackgroundExecutor;
import com.fensalix.bfolders.android.common.UtilityPackDialog;
import com.fensalix.bfolders.android.contacts.ContactDisplayFormatDialog;
import com.fensalix.bfolders.android.dialogs.BackupDestinationDialog;
import com.fensalix.bfolders.android.dialogs.TextSizeDialog;
import com.fensalix.bfolders.android.dialogs.ThemeDialog;
import com.fensalix.bfolders.android.dialogs.WebBrowserTextSizeDialog;
import com.fensalix.bfolders.base.Actions;
import com.fensalix.bfolders.commands.lists.ManageListCommand;
import com.fensalix.bfolders.lists.ListTypes;
import com.fensalix.bfolders.messages.CMsg;

import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class SettingsActivity extends BasePreferenceActivity implements Configurable {
	/**
	 * Intent actions that select a screen in onCreate on pre-Honeycomb devices; a null or
	 * unmatched action falls back to the first-level screen.
	 */
	static final String ACTION_PREFS_GENERAL = "com.fensalix.bfolders.android.PREFS_GENERAL";
	static final String ACTION_PREFS_MAINTENANCE = "com.fensalix.bfolders.android.PREFS_MAINTENANCE";
	static final String ACTION_PREFS_SYNC = "com.fensalix.bfolders.android.PREFS_SYNC";
	static final String ACTION_PREFS_SECURITY = "com.fensalix.bfolders.android.PREFS_SECURITY";
	static final String ACTION_PREFS_ADVANCED = "com.fensalix.bfolders.android.PREFS_ADVANCED";
	static final String ACTION_PREFS_CUSTOMIZE = "com.fensalix.bfolders.android.PREFS_CUSTOMIZE";
	static final String ACTION_PREFS_BACKUP = "com.fensalix.bfolders.android.PREFS_BACKUP";
	static final String ACTION_IN_APP_PURCHASES = "com.fensalix.bfolders.android.IN_APP_PURCHASES";

	/**
	 * The header list most recently filled by onBuildHeaders.
	 */
	private List<PreferenceActivity.Header> headers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		AppController.getInstance().onActivityCreated(this, savedInstanceState);

		// Without headers support, the intent action selects the preference screen
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Must come before addPreferencesFromResource in the show methods, so the inflated
			// preferences read and write the "userprefs" file rather than the default one.
			getPreferenceManager().setSharedPreferencesName("userprefs");
	        String action = getIntent().getAction();
	        if(action != null && action.equals(ACTION_PREFS_GENERAL)) {
	        	showGeneralPreferences();
	        }
	        else if(action != null && action.equals(ACTION_PREFS_CUSTOMIZE)) {
	        	showCustomizePreferences();
	        }
	        else if(action != null && action.equals(ACTION_PREFS_SECURITY)) {
	        	showSecurityPreferences();
	        }
	        else if(action != null && action.equals(ACTION_PREFS_SYNC)) {
	        	showSyncPreferences();
	        }
	        else if(action != null && action.equals(ACTION_PREFS_BACKUP)) {
	        	showBackupPreferences();
	        }
	        else if(action != null && action.equals(ACTION_PREFS_MAINTENANCE)) {
	        	showMaintenancePreferences();
	        }
	        else if(action != null && action.equals(ACTION_PREFS_ADVANCED)) {
	        	showAdvancedPreferences();
	        }
	        else if(action != null && action.equals(ACTION_IN_APP_PURCHASES)) {
	        	showInAppPurchasesPreferences();
	        } 
	        else {
	        	showFirstLevelPreferences();
	        }
		}
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		// The framework calls this on devices with header support; the list it fills is also kept
		// in headers.
		loadHeadersFromResource(R.xml.settings_preferences_headers_first_level, target);
		headers = target;
	}
	
	private void showFirstLevelPreferences() {
		addPreferencesFromResource(R.xml.settings_preferences_first_level);
	}

	/**
	 * Each of the four entries opens its own dialog through DialogActivity. The theme and both
	 * text size entries get their summaries filled in now, and the two text size summaries are
	 * refreshed later by listeners registered here.
	 */
	private void showGeneralPreferences() {
		addPreferencesFromResource(R.xml.settings_preferences_general);
		
		Preference pref = findPreference(getResources().getString(R.string.ShouldUseDarkThemePref));
		ThemeUtils.updateThemeSummary(pref, getBaseContext());
		
		// Returning true marks the click as handled; the dialog is started from a task handed to
		// BackgroundExecutor rather than inline.
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(), DialogActivity.class); 
						intent.putExtra(DialogActivity.DIALOG_CLASS_NAME, ThemeDialog.class.getName());
						startActivity(intent);	
					}
				});
				return true;
			}
		});
		
		pref = (Preference) findPreference(getResources().getString(R.string.ItemDetailsTextSizePref));
		ThemeUtils.updateItemDetailsTextSizeSummary(pref, getBaseContext());
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(), DialogActivity.class); 
						intent.putExtra(DialogActivity.DIALOG_CLASS_NAME, TextSizeDialog.class.getName());
						startActivity(intent);	
					}
				});
				return true;
			}
		});
		
		// Registered only when this screen is shown; onDestroy removes it either way.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(itemTextSizeListener);
		
		pref = (Preference) findPreference(getResources().getString(R.string.WebBrowserTextSizePref));
		ThemeUtils.updateWebBrowserTextSizeSummary(pref, this);
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(), DialogActivity.class); 
						intent.putExtra(DialogActivity.DIALOG_CLASS_NAME, WebBrowserTextSizeDialog.class.getName());
						startActivity(intent);	
					}
				});
				// Unlike the theme and item text size entries, this returns false, so the
				// preference's default click handling still runs after the task is queued.
				return false;
			}
		});
		
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(webTextSizeListener);
		
		Preference contactDisplayFormatPref = (Preference) findPreference(getResources().getString(R.string.ContactDisplayFormatPref));
		
		contactDisplayFormatPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(), DialogActivity.class); 
						intent.putExtra(DialogActivity.DIALOG_CLASS_NAME, ContactDisplayFormatDialog.class.getName());
						startActivity(intent);	
					}
				});
				return false;
			}
		});
	}
	
	/**
	 * Fires on a change to any key in the shared preferences, not just the text size key, and each
	 * time asks ThemeUtils to rebuild the summary.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener itemTextSizeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
			Preference pref = (Preference) findPreference(getResources().getString(R.string.ItemDetailsTextSizePref));
			ThemeUtils.updateItemDetailsTextSizeSummary(pref, getBaseContext());

		}
	};
	
	/**
	 * Same pattern as itemTextSizeListener, applied to the web browser text size entry.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener webTextSizeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key) {
			Preference pref = (Preference) findPreference(getResources().getString(R.string.WebBrowserTextSizePref));
			ThemeUtils.updateWebBrowserTextSizeSummary(pref, getBaseContext());

		}
	};
	
	

	private void showCustomizePreferences() {
		addPreferencesFromResource(R.xml.settings_preferences_customize);
		
		Preference pref = findPreference(getResources().getString(R.string.ManageTaskContextsPref));
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Brings MainActivity forward, closing any activities stacked above an existing
				// instance, then runs the list management command through AppController with a
				// null second argument.
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ManageListCommand command = new ManageListCommand(ListTypes.TASK_CONTEXTS, AppController.getInstance()); 
				AppController.getInstance().executeCommand(command, null);
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.ManageCardTemplatesPref));
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Identical to the task contexts entry except for the list type.
				ManageListCommand command = new ManageListCommand(ListTypes.CARD_TEMPLATES, AppController.getInstance()); 
				AppController.getInstance().executeCommand(command, null);
				return true;
			}
		});
		
	}
	
	private void showBackupPreferences()	
	{	
		addPreferencesFromResource(R.xml.settings_preferences_backup);

		Preference pref = findPreference(getResources().getString(R.string.MakeBackupPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Backup and restore are delegated to AppController as actions; this screen does
				// no file work itself.
				AppController.getInstance().runAction(Actions.MAKE_BACKUP);
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.RestoreBackupPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppController.getInstance().runAction(Actions.RESTORE_BACKUP);
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.BackupDestinationPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The backup destination is chosen in a dialog hosted by DialogActivity.
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(), DialogActivity.class); 
						intent.putExtra(DialogActivity.DIALOG_CLASS_NAME, BackupDestinationDialog.class.getName());
						startActivity(intent);	
					}
				});
				return true;
			}
		});
	}
	
	private void showSecurityPreferences()	{	
		addPreferencesFromResource(R.xml.settings_preferences_security);
		Preference pref = findPreference(getResources().getString(R.string.ChangePasswordPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startChangePasswordActivity();
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.SelfDestructPref));
		
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Compares the new list value with the value SessionManager currently holds, where
				// Integer.MAX_VALUE is the off state. For example, old MAX_VALUE and new 5 shows
				// the warning, while old 5 and new 10, or any new MAX_VALUE, shows nothing.
				int selfDesctructNewValue = Integer.valueOf((String) newValue);
				int selfDesctructOldValue = SessionManager.getInstance().getSelfDestructValue();
				
				// Warn only when self destruct gets switched on
				if(	selfDesctructNewValue != Integer.MAX_VALUE 
					&& selfDesctructOldValue == Integer.MAX_VALUE ) {
					
					AppController.getInstance().showMessage(CMsg.lookup("baseController.selfDestrcutWarning"));
				}
				
				// The change is always accepted, whether or not the warning was shown.
				return true;
			}
		});
		
	}
	
	private void showAdvancedPreferences()
	{	
		addPreferencesFromResource(R.xml.settings_preferences_advanced);

		Preference pref = findPreference(getResources().getString(R.string.DBLocationPref));
		
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The controller applies the new location itself; an IOException is reported to
				// the user through AppController.
				String s = (String)newValue;
				try {
					AppController.getInstance().setDatabaseLocation(s);
				} catch (IOException e) {
					AppController.getInstance().showError(e);
				}
				// Returning false stops the framework from storing newValue itself, whether or not
				// setDatabaseLocation succeeded.
				return false;
			}
		});
		
		
	}
	
	private void showSyncPreferences()	{	
		addPreferencesFromResource(R.xml.settings_preferences_sync);
		Preference pref = findPreference(getResources().getString(R.string.ServicePortPref));
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				// Accepts the text only if it parses as an int and PortValidator approves it. For
				// example, "abc" fails parsing and shows the not-a-number message, and a number
				// PortValidator rejects shows the invalid-port message. Both cases return false,
				// so the old value stays.
				String value = (String) newValue;
				
				try {
					int port = Integer.parseInt(value);
					if (PortValidator.isValidPort(port)) {
						return true;
					}
					else{
						ThemeUtils.showMessage(SettingsActivity.this, getString(R.string.value_not_valid_for_port_number));
						return false;
					}
				}catch (NumberFormatException e) {
					ThemeUtils.showMessage(SettingsActivity.this, getString(R.string.value_not_number));
					return false;
				}
			}
		});
	}
	
	private void showMaintenancePreferences()	{	
		// Each entry maps onto one AppController action; export goes through the protected
		// exportRepository.
		addPreferencesFromResource(R.xml.settings_prefrences_maintenance);

		Preference pref = findPreference(getResources().getString(R.string.DeleteRepositoryPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppController.getInstance().runAction(Actions.DELETE_REPOSITORY);
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.OptimizeDBPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppController.getInstance().runAction(Actions.OPTIMIZE_DB);
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.RepairDBPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AppController.getInstance().runAction(Actions.REPAIR_DB);
				return true;
			}
		});
		
		pref = findPreference(getResources().getString(R.string.ExportPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				exportRepository();
				return true;
			}
		});
		
	}
	
	private void showInAppPurchasesPreferences()	{	
		addPreferencesFromResource(R.xml.settings_preferences_in_app_purchases);
		Preference pref = findPreference(getResources().getString(R.string.UtilityPackPref));
		
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Unlike the other dialog entries, this starts DialogActivity directly on the
				// click instead of through BackgroundExecutor.
				Intent intent = new Intent(getBaseContext(), DialogActivity.class); 
				intent.putExtra(DialogActivity.DIALOG_CLASS_NAME, UtilityPackDialog.class.getName());
				startActivity(intent);
				return true;
			}
		});
		
	}
	
	/**
	 * Overridable hook for the export entry; by default it runs the EXPORT action.
	 */
	protected void exportRepository()
	{
		AppController.getInstance().runAction(Actions.EXPORT);
	}
	
	protected void startChangePasswordActivity()
	{
		startActivity(new Intent().setClass(this, ChangePasswordActivity.class));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are mirrored to AppController; on stop, the controller hears before the
		// base class.
		AppController.getInstance().onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		AppController.getInstance().onActivityStopped(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes both listeners even when the general screen was never shown; unregistering a
		// listener that was never registered has no effect.
		PreferenceManager pm = getPreferenceManager();
		if (pm != null){
			pm.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(itemTextSizeListener);
			pm.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(webTextSizeListener);
		}
		AppController.getInstance().onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			// SessionManager is told about the back key, and the event still goes on to the
			// default handling.
			SessionManager.getInstance().onBackKey();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRes = false;

		// Only the home (up) item is handled, by closing this screen; every other item returns
		// false without calling the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			bRes = true;
		}

		return bRes;
	}

	@Override
	public boolean isSupported() {
		// Always reports support through the Configurable interface.
		return true;
	}
	
    private void resetPreferences() {
    	// Clears every stored value with a synchronous commit, then loads defaults from
    	// settings_preferences into "userprefs". The final true makes the defaults apply even if
    	// they were set before.
    	getPreferenceManager().getSharedPreferences().edit().clear().commit();
        PreferenceManager.setDefaultValues(this, "userprefs", 0, R.xml.settings_preferences, true);
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Every key, touch and trackball event reports user activity to AppController before
		// normal dispatch, so all three input paths count as activity.
		AppController.getInstance().onUserActivity();
		return super.dispatchKeyEvent(keyEvent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		AppController.getInstance().onUserActivity();
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		AppController.getInstance().onUserActivity();
		return super.dispatchTrackballEvent(event);
	}

}
