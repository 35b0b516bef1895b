/*
 * Shows one settings screen chosen by the "action" string in the fragment arguments, inflating
 * that screen's XML into the "userprefs" shared preferences file. Each screen method wires its
 * preferences to handlers of one of four kinds: they open a dialog through DialogActivity, hand
 * work to the AppController singleton or the hosting SettingsActivity, return to MainActivity to
 * manage a list, or check a new value before it is stored. The only shared state is the two
 * text-size listeners; they are registered with the preferences file when the general screen is
 * built and unregistered in onDestroy.
 */
package com.fensalix.bfolders.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.fensalix.bfolders.android.contacts.ContactDisplayFormatDialog;
import com.fensalix.bfolders.android.dialogs.BackupDestinationDialog;
import com.fensalix.bfolders.android.dialogs.TextSizeDialog;
import com.fensalix.bfolders.android.dialogs.ThemeDialog;
import com.fensalix.bfolders.android.dialogs.WebBrowserTextSizeDialog;
import com.fensalix.bfolders.android.tools.BackgroundExecutor;
import com.fensalix.bfolders.android.tools.UtilityPackDialog;
import com.fensalix.bfolders.core.commands.ManageListCommand;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.model.ListTypes;

import java.io.IOException;

/**
 * Lint suppression for calls newer than the minimum API level, applied to the whole fragment.
 */
@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {

	static final String EDIT_CARD_TEMPLATES_ACTION = "com.fensalix.bfolders.android.PREFS_EDIT_CARD_TEMPLATES";

	/**
	 * Refreshes the item details text size summary after any change in the preferences file,
	 * whatever the key, so the summary matches the size the text size dialog saved. It is kept in
	 * a field because SharedPreferences holds registered listeners only weakly; an anonymous
	 * listener passed directly could be collected and stop firing.
	 */
	private OnSharedPreferenceChangeListener itemDetailsTextSizeListener = new OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			ThemeUtils.updateItemDetailsTextSizeSummary(findPreference(getResources().getString(R.string.ItemDetailsTextSizePref)), getActivity());
		}
	};

	/**
	 * Same pattern as the listener above, for the web browser text size summary.
	 */
	private OnSharedPreferenceChangeListener webBrowserTextSizeListener =new OnSharedPreferenceChangeListener()
	{
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			ThemeUtils.updateWebBrowserTextSizeSummary(findPreference(getResources().getString(R.string.WebBrowserTextSizePref)), getActivity());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		PreferenceManager manager = getPreferenceManager();
		// Must come before any addPreferencesFromResource call so the inflated preferences read
		// and write the "userprefs" file and not the default one.
		manager.setSharedPreferencesName("userprefs");

		Bundle args = getArguments();
		
		// Exactly one branch runs for a matching action; an unknown or absent action matches none,
		// so the fragment stays empty.
		String action = args.getString("action");
		if ("com.fensalix.bfolders.android.PREFS_GENERAL".equals(action))
		{
			showGeneralPreferences();
		}
		else if ("com.fensalix.bfolders.android.PREFS_CUSTOMIZE".equals(action))
		{
			showCustomizePreferences();
		}
		else if ("com.fensalix.bfolders.android.PREFS_SECURITY".equals(action))
		{
			showSecurityPreferences();
		}
		else if ("com.fensalix.bfolders.android.PREFS_SYNC".equals(action))
		{
			showSyncPreferences();
		}
		else if ("com.fensalix.bfolders.android.PREFS_BACKUP".equals(action))
		{
			showBackupPreferences();
		}
		else if ("com.fensalix.bfolders.android.PREFS_MAINTENANCE".equals(action))
		{
			showMaintenancePreferences();
		}
		else if ("com.fensalix.bfolders.android.PREFS_ADVANCED".equals(action))
		{
			showAdvancedPreferences();
		}
		else if ("com.fensalix.bfolders.android.IN_APP_PURCHASES".equals(action))
		{
			showInAppPurchasesPreferences();
		}
	}
	
	private void showGeneralPreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_general);

		Preference shouldUseDarkThemePref = findPreference(getResources().getString(R.string.ShouldUseDarkThemePref));
        // Sets the summary once from the current value; this preference has no change listener, so
        // later theme changes are not reflected here.
        ThemeUtils.updateThemeSummary(shouldUseDarkThemePref, getActivity());
		shouldUseDarkThemePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
                // The dialog start is handed to BackgroundExecutor instead of running in the click
                // callback, and getActivity() is read only when the task runs. The same pattern is
                // used for the other dialog preferences below.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent themeDialogIntent = new Intent(getActivity(), DialogActivity.class);
                        // DialogActivity receives the dialog's fully qualified class name in the
                        // "dialogClassName" extra, so one host activity serves every dialog in
                        // this fragment.
                        themeDialogIntent.putExtra("dialogClassName", ThemeDialog.class.getName());
                        getActivity().startActivity(themeDialogIntent);
                    }
                });
				return true;
			}
		});

		Preference itemDetailsTextSizePref = findPreference(getResources().getString(R.string.ItemDetailsTextSizePref));
		ThemeUtils.updateItemDetailsTextSizeSummary(itemDetailsTextSizePref, getActivity());
		itemDetailsTextSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("dialogClassName", TextSizeDialog.class.getName());
                        getActivity().startActivity(intent);
                    }
                });
				return true;
			}
		});

		PreferenceManager manager = getPreferenceManager();
		// Registered here and not in onCreate because only the general screen has the preferences
		// these listeners update; onDestroy unregisters both.
		manager.getSharedPreferences().registerOnSharedPreferenceChangeListener(itemDetailsTextSizeListener);

		Preference webBrowserTextSizePref = findPreference(getResources().getString(R.string.WebBrowserTextSizePref));
		ThemeUtils.updateWebBrowserTextSizeSummary(webBrowserTextSizePref, getActivity());
		webBrowserTextSizePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("dialogClassName", WebBrowserTextSizeDialog.class.getName());
                        getActivity().startActivity(intent);
                    }
                });
				// Returning false reports the click as not handled, so the framework continues
				// with the preference's default click handling, unlike the true returned by the
				// handlers above.
				return false;
			}
		});

		manager.getSharedPreferences().registerOnSharedPreferenceChangeListener(webBrowserTextSizeListener);

		Preference contactDisplayFormatPref = findPreference(getResources().getString(R.string.ContactDisplayFormatPref));
		contactDisplayFormatPref.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("dialogClassName", ContactDisplayFormatDialog.class.getName());
                        getActivity().startActivity(intent);
                    }
                });
				return false;
			}
		});
	}

	private void showCustomizePreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_customize);

		findPreference(getResources().getString(R.string.ManageTaskContextsPref)).setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
				// including this settings screen, are finished and MainActivity comes to the
				// front. The list command then runs on the shared controller.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Same flow as the card templates handler below, differing only in the list type
				// passed to ManageListCommand.
				ManageListCommand command = new ManageListCommand(ListTypes.TASK_CONTEXTS,
						AppController.getInstance());
				AppController.getInstance().runCommand(command, null);
				return true;
			}
		});
		
		findPreference(getResources().getString(R.string.ManageCardTemplatesPref)).setOnPreferenceClickListener(new OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				ManageListCommand command = new ManageListCommand(ListTypes.CARD_TEMPLATES,
						AppController.getInstance());
				AppController.getInstance().runCommand(command, null);
				return true;
			}
		});
	}
	
	private void showBackupPreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_backup);

		findPreference(getResources().getString(R.string.MakeBackupPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Backup, restore and the maintenance actions are all routed through
				// AppController.performAction by action constant; this fragment does no work for
				// them itself.
				AppController.getInstance().performAction(com.fensalix.bfolders.base.Actions.MAKE_BACKUP);
				return true;
			}
		});

		findPreference(getResources().getString(R.string.RestoreBackupPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				AppController.getInstance().performAction(com.fensalix.bfolders.base.Actions.RESTORE_BACKUP);
				return true;
			}
		});

		findPreference(getResources().getString(R.string.BackupDestinationPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), DialogActivity.class);
                        intent.putExtra("dialogClassName", BackupDestinationDialog.class.getName());
                        getActivity().startActivity(intent);
                    }
                });
                return true;
            }
		});
	}

	private void showSecurityPreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_security);

		findPreference(getResources().getString(R.string.ChangePasswordPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				((SettingsActivity)SettingsFragment.this.getActivity()).startChangePasswordActivity();
				return true;
			}
		});

		findPreference(getResources().getString(R.string.SelfDestructPref)).setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The new value arrives as the list entry's string and is parsed to compare with
				// the session's current limit.
				int newLimit = Integer.valueOf((String)newValue);
				int oldLimit = SessionManager.getInstance().getSelfDestructLimit();
				
				// Warns only on the move away from Integer.MAX_VALUE to any other limit. Old
				// MAX_VALUE with new 10 shows the warning; old 10 with new 5, or any change back
				// to MAX_VALUE, does not. The change is accepted in every case.
				if (newLimit != Integer.MAX_VALUE && oldLimit == Integer.MAX_VALUE)
				{
					AppController.getInstance().showWarning(CMsg.lookup("baseController.selfDestrcutWarning"));
				}
				
				return true;
			}
		});
	}

	private void showAdvancedPreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_advanced);

		findPreference(getResources().getString(R.string.DBLocationPref)).setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String dbLocation = (String)newValue;
				
				try
				{
					// keeps the IOException handler below valid
					if (false)
					{
						throw (IOException) null;
					}
					// The controller is given the new location directly; on an IOException the
					// error is shown to the user.
					AppController.getInstance().changeDatabaseLocation(dbLocation);
				}
				catch(IOException e)
				{
					AppController.getInstance().showError(e);
					return false;
				}

				// Both paths return false, which tells the framework not to store the typed value
				// itself; any stored location comes only from what changeDatabaseLocation does.
				return false;
			}
		});

	}

	private void showSyncPreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_sync);

		findPreference(getResources().getString(R.string.ServicePortPref)).setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String newValueString = (String)newValue;
				boolean isValid = false;

				try
				{
					// Text that is not an integer, for example "abc", throws here and takes the
					// value_not_number branch. A parsed number is then checked by PortValidator.
					int port = Integer.parseInt(newValueString);
					if (PortValidator.isValidPort(port))
					{
						isValid = true;
					}
					else
					{
						// The port parsed but PortValidator rejected it, so the port error is
						// shown and isValid stays false.
						ThemeUtils.showError((SettingsActivity)SettingsFragment.this.getActivity(), SettingsFragment.this.getActivity().getString(R.string.value_not_valid_for_port_number));
					}
				}
				catch(NumberFormatException e)
				{
					ThemeUtils.showError((SettingsActivity)SettingsFragment.this.getActivity(), SettingsFragment.this.getActivity().getString(R.string.value_not_number));
				}
				
				// False rejects the edit, so the previously stored port stays in place; only a
				// value that parses and passes PortValidator is saved.
				return isValid;
			}
		});
	}

	private void showMaintenancePreferences()
	{
		// Loads the maintenance screen's preference XML; its four handlers below need these
		// preferences to exist.
		addPreferencesFromResource(R.xml.settings_prefrences_maintenance);

		findPreference(getResources().getString(R.string.DeleteRepositoryPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Delete, optimize and repair each call performAction with their own constant and
				// nothing else; any confirmation or progress display is left to the controller.
				AppController.getInstance().performAction(com.fensalix.bfolders.base.Actions.DELETE_REPOSITORY);
				return true;
			}
		});

		findPreference(getResources().getString(R.string.OptimizeDBPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				AppController.getInstance().performAction(com.fensalix.bfolders.base.Actions.OPTIMIZE_DB);
				return true;
			}
		});

		findPreference(getResources().getString(R.string.RepairDBPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				AppController.getInstance().performAction(com.fensalix.bfolders.base.Actions.REPAIR_DB);
				return true;
			}
		});

		findPreference(getResources().getString(R.string.ExportPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				((SettingsActivity)SettingsFragment.this.getActivity()).exportRepository();
				return true;
			}
		});
	}

	private void showInAppPurchasesPreferences()
	{
		addPreferencesFromResource(R.xml.settings_preferences_in_app_purchases);

		findPreference(getResources().getString(R.string.UtilityPackPref)).setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				// Unlike the other dialog launches, this one starts DialogActivity directly inside
				// the click callback rather than through BackgroundExecutor.
				Intent purchaseDialogIntent = new Intent(getActivity(), DialogActivity.class);
				purchaseDialogIntent.putExtra("dialogClassName", UtilityPackDialog.class.getName());
				getActivity().startActivity(purchaseDialogIntent);
				return true;
			}
		});
	}

	@Override
	public void onDestroy()
	{
		PreferenceManager manager = getPreferenceManager();
		// The null check avoids a NullPointerException if no preference manager is present. Both
		// listeners are unregistered whichever screen was shown, though only the general screen
		// registers them.
		if (manager != null)
		{
			manager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(itemDetailsTextSizeListener);
			manager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(webBrowserTextSizeListener);
		}
		// The listeners are removed before the superclass teardown, while the preference manager
		// is still reachable.
		super.onDestroy();
	}
}
