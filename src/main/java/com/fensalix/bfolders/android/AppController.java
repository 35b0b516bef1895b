/*
 * Android controller, kept as one lazily created instance, that ties the shared BaseController
 * logic to the activity lifecycle. It keeps a stack of live activities, and the most recently
 * started one serves as the parent for dialogs, toasts and new screens. During initialize it reads
 * the stored database location, migrates older installs, opens the database file and starts sync
 * and login services. Actions that need a clean restart (delete, restore, location change) are
 * stored as a pending action and only run once the database is logged out and activities are
 * finished. Work is moved to the main thread through one Handler, and post() can block the caller
 * until that work ends.
 */
package com.fensalix.bfolders.android;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.async.ResultCallback;
import ui.View;

import com.fensalix.bfolders.android.comps.FingerprintHelper;
import com.fensalix.bfolders.android.dialogs.ConfirmDialog;
import com.fensalix.bfolders.android.dialogs.NewDatabaseDialog;
import com.fensalix.bfolders.android.dialogs.SearchDialog;
import com.fensalix.bfolders.android.dialogs.TextInputDialog;
import com.fensalix.bfolders.android.dialogs.UnlockDatabaseDialog;
import com.fensalix.bfolders.android.dialogs.WelcomeDialog;
import com.fensalix.bfolders.android.iap.IapActions;
import com.fensalix.bfolders.android.iap.StoreIapActions;
import com.fensalix.bfolders.android.services.ILoginService;
import com.fensalix.bfolders.android.services.LoginService;
import com.fensalix.bfolders.android.settings.SettingsActivity;
import com.fensalix.bfolders.android.share.ShareOperation;
import com.fensalix.bfolders.app.Platform;
import com.fensalix.bfolders.base.ActionHandler;
import com.fensalix.bfolders.base.BaseController;
import com.fensalix.bfolders.base.Commands;
import com.fensalix.bfolders.base.DateFormats;
import com.fensalix.bfolders.base.ItemView;
import com.fensalix.bfolders.base.ObjectConsumer;
import com.fensalix.bfolders.base.job.MonitoredJob;
import com.fensalix.bfolders.cmd.nav.SaveNavOperation;
import com.fensalix.bfolders.messages.CMsg;
import com.fensalix.bfolders.nav.NavigationState;
import com.fensalix.db.Database;
import com.fensalix.db.IProgressMonitor;
import com.fensalix.db.LockingReason;
import com.fensalix.db.Log;
import com.fensalix.db.Transaction;
import com.fensalix.db.exceptions.BaseException;
import com.fensalix.db.exceptions.DataException;
import com.fensalix.db.exceptions.DatabaseLockedException;
import com.fensalix.db.exceptions.NotLoggedInException;
import com.fensalix.xwork.AbstractJob;
import com.fensalix.xwork.ActionException;
import com.fensalix.xwork.Bootstrap;
import com.fensalix.xwork.Container;
import com.fensalix.xwork.ObservableItem;
import com.fensalix.xwork.Operation;
import com.fensalix.xwork.ProgressTask;
import com.fensalix.xwork.PropertyListener;
import com.fensalix.xwork.Result;
import com.fensalix.xwork.ProgressTask2;
import com.fensalix.xwork.ServiceLocator;
import com.fensalix.xwork.Status;
import com.fensalix.xwork.Store;
import com.fensalix.xwork.UndoServiceProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class AppController extends BaseController {

    public static final boolean DEBUG_MODE = false;

    public static final boolean TRIAL_MODE = false;
	
	public static final boolean DEMO_MODE = false;
	
    public static final boolean TEST_MODE = false;
	
	private static final String LAST_UPGRADE_VERSION_KEY  = "lastUpgradeVersion";
	
    private static final String PASSWORD_GUESSING_COUNT_KEY  = "passwordGuessingCount";
    
    public static final String LOVE_ID_KEY = "LoveID";
    
    public static final String APP_NAME   = "B-Folders";

    static final int WELCOME_VERSION = 24;

    static final String WELCOME_ID_KEY = "WelcomeID";
    
    private static AppController instance;

    Context appContext;
    
    protected boolean loginRequired;

	Handler mainHandler = new Handler();
	
	/**
	 * Captured when the controller is built; isMainThread and postDelayed compare against it.
	 */
	public Thread mainThread = Thread.currentThread();

	/**
	 * Holds "1" or "2" when used by getInternalDbFile; migrateDatabase also checks the values
	 * "SD_CARD" and "INTERNAL".
	 */
	private String dbLocation;

	enum PendingAction {
		NONE,
		DELETE_DATABASE,
		RESTORE_BACKUP,
		CHANGE_DB_LOCATION,
		INIT_DATABASE;
	}
	
	enum PendingLogin {
		NONE,
		RELOGIN;
	}
	
    /**
     * Ordered by start: onActivityStarted moves a started activity to the end, so the last element
     * is the top activity.
     */
    private List<FragmentActivity> activityStack = new ArrayList<FragmentActivity>(10);

    /**
     * One-shot flag read by returnToMainIfRequested once the stack empties; it relaunches
     * MainActivity after a restart.
     */
    private boolean returnToMain = false;
    
    /**
     * Set by checkUpgrade for installs older than 5300 and cleared by setupDatabase; while set,
     * MainActivity and ImportActivity are redirected to RelocateDBActivity.
     */
    private boolean relocateRequired = false;

	/**
	 * Together with pendingArg, a deferred request that performPendingAction runs once and then
	 * resets to NONE.
	 */
	private PendingAction	pendingAction	= PendingAction.NONE;

    public static final int INITIAL_STATE = 1;

    private Object pendingArg;

	private Store transactions;
	

	/**
	 * Registers this object with Bootstrap, then installs the command objects shared through
	 * Commands' static fields.
	 */
	private AppController(){
    	super(true, Platform.ANDROID);
        Bootstrap.init(this);
        Commands.activeDbCmd     = new MoveCommand();
        Commands.activeExportCmd = new ActionCommand();
        Commands.activeSyncCmd   = new ShareOperation();
        Commands.activeViewCmd   = new DefaultCommand();
        Commands.activeFilterCmd = new OpenSettingsCommand();
	}

	/**
	 * The backup file is deleted only after the restore succeeds; on failure the error is
	 * reported, the file is kept and no toast is shown.
	 */
	private void restoreBackupFile(File file) {
		
		try{
			database.restoreBackup(file);
			file.delete();
		}catch(Exception e){
			handleError(e);
			return;
		}
		
		showToast("Backup restored", true);
	}
	
    /**
     * Delegates to onLoggedOut(Context, Intent), which locks only when the action matches the
     * logged-out action.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoggedOut(context, intent);
        }
    };

	/**
	 * Needs a non-empty stack, because on an empty one get(-1) throws.
	 */
	private boolean isTopActivity(Activity activity) {
        return activity == activityStack.get(activityStack.size() - 1);
    }
    
    /**
     * One-shot binding: the connection unbinds itself in finally right after the callback, so each
     * call binds the service again. RemoteException from the callback goes to handleError.
     */
    private void bindLoginService(ServiceCallback callback) {

    	ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ILoginService loginService = ILoginService.LoginServiceStub.asInterface(service);
                try {
                    callback.onServiceBound(loginService);
                } catch (RemoteException e) {
                    handleError(e);
                } finally {
                    appContext.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        
    	Intent intent = new Intent(appContext, LoginService.class);
        appContext.bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
    
    }

    
    
	private void saveUpgradeVersion(int versionCode) {
		SharedPreferences.Editor prefs = AppSettings.getInstance().getPreferences().edit();
		prefs.putInt(LAST_UPGRADE_VERSION_KEY, versionCode);
		prefs.commit();
	}
	
	 /**
	  * Builds its own TextView as the toast view so the text color can show the state: db_locked
	  * color when locked, db_unlocked otherwise.
	  */
	 private void showLockedToast(boolean locked){
		 
	        String prefix = appContext.getString(R.string.db_status_prefix);
	        String text = prefix + ( locked ? " database is locked" : " database is still unlocked");
	         
	        TextView tv = new TextView(appContext);
	        tv.setTextColor(appContext.getResources().getColor(locked ? R.color.db_locked : R.color.db_unlocked));
	        tv.setBackgroundDrawable(appContext.getResources().getDrawable(R.drawable.toast_background));
	        tv.setText(text);
	        tv.setPadding(3, 3, 3, 3);
	         
	        Toast toast = new Toast(appContext);
	        toast.setView(tv);
	        toast.setDuration(Toast.LENGTH_LONG);
	        toast.show();	
	    }

	/**
	 * Updates both the field and the stored preference, so getDbLocation and the next
	 * loadDbLocation agree.
	 */
	private void saveDbLocation(String location) {
		
		dbLocation = location;
		
        Resources res = appContext.getResources();
        SharedPreferences.Editor prefs = AppSettings.getInstance().getPreferences().edit();
        prefs.putString(res.getString(ResourceIds.RawIds.db_location_key), location);
        prefs.commit();
	}
    
    /**
     * Copies repo.srd from the internal myrepo dir into the external "2" location when no copy is
     * there yet, then chooses which location to use. Example: internal only gives "2"; both
     * present with "SD_CARD" gives "1"; neither gives "1".
     */
    private void migrateDatabase(){
    	
    	File internalDbFile = getRepoDir();
    	
    	File internalPlayDbFile = new File(internalDbFile, "repo.srd");
    	boolean internalPlayDbExists = internalPlayDbFile.exists() && internalPlayDbFile.isFile();
    	
    	File externalDbFile = getLegacyExternalDbFile();
    	
    	File externalPlayDbFile = new File(externalDbFile, "repo.srd");
    	boolean externalPlayDbExists = externalPlayDbFile.exists() && externalPlayDbFile.isFile();
    	
    	if(internalPlayDbExists){
    	   
    		File newDbFile = getExternalDbFile("2");
    		File newPlayDbDile = new File(newDbFile, "repo.srd");
    		
    		if(!newPlayDbDile.exists()){
        		
    			
        		try{
    	    	    if(!newDbFile.exists()) newDbFile.mkdirs();
    				newPlayDbDile.createNewFile();
    				
    				// Byte copy in 1024-byte chunks; an IOException is reported and the location
    				// choice below still runs.
    				try(FileInputStream fis = new FileInputStream(internalPlayDbFile);
    				    FileOutputStream fos = new FileOutputStream(newPlayDbDile)){
    				
    	    	    byte[] buf = new byte[1024];
    	            int len;
    	            while ((len = fis.read(buf, 0, buf.length)) != -1) {
    	                fos.write(buf, 0, len);
    	            }
    				}
    	    	}catch(IOException e){
    	    	    handleError(e);
    	    	}
    	    }
    	    
    	}
    	
    	boolean bothExist = internalPlayDbExists && externalPlayDbExists;
    	
    	if(bothExist){
    		
    	    // When both copies exist, a dbLocation that is neither "SD_CARD" nor "INTERNAL" is
    	    // left unchanged.
    	    if("SD_CARD".equals(dbLocation)){
    			
    			 saveDbLocation("1");
    			 
    		 }else if("INTERNAL".equals(dbLocation)){
    			 
    			 saveDbLocation("2");
    			 
    		 }
    		 
    	}else if(internalPlayDbExists){
    		
    		saveDbLocation("2");
    		
    	}else{
    		
    		saveDbLocation("1");
    	}
    	
    	// Stores whether both copies were found and reloads AppSettings so readers see the new
    	// values.
    	SharedPreferences.Editor prefs = AppSettings.getInstance().getPreferences().edit();
    	prefs.putBoolean(appContext.getResources().getString(R.string.pref_both_databases_found_key), bothExist);
        prefs.commit();
    	
        AppSettings.getInstance().reload();
    	
    }
    
    /**
     * Runs at most once per request: finally resets the action and argument even when the action
     * throws. NONE matches no case and does nothing.
     */
    private void performPendingAction(){
    	    	
    	try{
    		
    		switch(pendingAction){
		
    		case CHANGE_DB_LOCATION:
				saveDbLocation((String)pendingArg);
				openDatabase();
				break;
				
			case DELETE_DATABASE:
				database.deleteDatabase();
				showToast("Database deleted", true);
				break;
	
			case RESTORE_BACKUP:
				restoreBackupFile((File)pendingArg);
				break;
				
			case INIT_DATABASE:
				openDatabase();
				break;
				
    		}
    		
    	}catch(Exception e){
    		handleError(e);
    	}finally{
    		pendingAction = PendingAction.NONE;
    		pendingArg = null;
    	}	
    }
    
	/**
	 * Finishes the activity only when the database is not logged in, login is required and the
	 * activity is not one of the special screens; returns whether it finished it.
	 */
	private boolean closeIfLoginRequired(Activity activity){
	
	    if(database.isLoggedInLocally() || !loginRequired || isSpecialActivity(activity)) return false;
	
	    activity.finish();
	
	    return true;
	}
    
	/**
	 * Maps "1" to bfolders.db and "2" to bfolders.db2 in the app's private files dir; any other
	 * value throws an Error.
	 */
	private File getInternalDbFile(String location){
	    
	    File dbDir = appContext.getFilesDir();
	    
	    if("1".equals(location)){
	       return new File(dbDir, "bfolders.db");
	    }
	    if("2".equals(location)){
	       return new File(dbDir, "bfolders.db2");
	    }
	    
	    throw new Error("Unknown DB location");
	}
    
	 /**
	  * Same mapping as getInternalDbFile, rooted at the external storage directory.
	  */
	 private File getExternalDbFile(String location){
		
		File extDir = Environment.getExternalStorageDirectory();
	    
	    if("1".equals(location)){
	       return new File(extDir, "bfolders.db");
	    }
	    if("2".equals(location)){
	       return new File(extDir, "bfolders.db2");
	    }
		 
	    throw new Error("Unknown DB location");
		
	}
	
	private File getRepoDir(){
		
		File filesDir = appContext.getFilesDir();
	    return new File(filesDir, "myrepo");
	}
	
    private File getLegacyExternalDbFile() {
		
	    File extDir = Environment.getExternalStorageDirectory();
	    return new File(extDir, "bfolders.db");
	}
    
    /**
     * Shown while the stored id is below WELCOME_VERSION: a fresh install reads 0, 0 < 24, so the
     * dialog appears until markWelcomeShown stores 24.
     */
    private void showWelcomeDialog() {
        SharedPreferences prefs = AppSettings.getInstance().getPreferences();
        int lastWelcomeId = prefs.getInt(WELCOME_ID_KEY, 0);
        if(lastWelcomeId < WELCOME_VERSION) {
            WelcomeDialog dialog = new WelcomeDialog();
            showDialogFragment((MainActivity) getTopActivity(), dialog, "welcomeDialog");
        }
    }
    
    /**
     * Opens the file that the current dbLocation maps to, so dbLocation must be loaded and
     * migrated first.
     */
    private void openDatabase() throws DatabaseLockedException {
    	File file = getInternalDbFile(dbLocation);
    	database.init(file);
    }
    	
	public static AppController getInstance2(){
        
		if( instance == null || instance.appContext == null){
            
            // instance is assigned before initialize runs. Calls to getInstance2 made during
            // initialization therefore get this object instead of recursing. Creation is not
            // synchronized. A controller that destroy() has ended is replaced by a new one.
            instance = new AppController();
            instance.initialize(AndroidApp.instance);
		}
        
		return instance;
    }
    
    /**
     * These screens stay open while the database is locked, so closeIfLoginRequired skips them.
     */
    private boolean isSpecialActivity(Activity activity) {
        return activity instanceof MainActivity || 
        	   activity instanceof HelpActivity ||
                activity instanceof PeerDetailsActivity
                     || 
                activity instanceof ImportActivity
                     ||
                activity instanceof RelocateDBActivity; 
    }
	
	 /**
	  * Looks the method up by reflection; if the lookup or the call fails, the storage is treated
	  * as emulated and true is returned.
	  */
	 private boolean checkExternalStorageEmulated(){
	    
	        try {
	            Method m = Environment.class.getMethod("isExternalStorageEmulated");
	            return (Boolean) m.invoke(null);
	        } catch (NoSuchMethodException e) {
	            return true;
	        } catch (IllegalAccessException e) {
	            return true;
	        } catch (IllegalArgumentException e) {
	            return true;
	        } catch (InvocationTargetException e) {
	            return true;
	        }
	    }
    
    /**
     * Clears the flag before starting the activity, so one request gives one relaunch.
     * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context.
     */
    private void returnToMainIfRequested() {
        if(returnToMain) {
            returnToMain = false;
            Context context = appContext;
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * A stored code of 0 (fresh install) or one not older than the current version just records
     * the current code. Example: stored 2500, current 6000: migrate, store 3000, set
     * relocateRequired.
     */
    private void checkUpgrade(){
    	    	
    	try{
    	    int lastCode = AppSettings.getInstance().getPreferences().getInt(LAST_UPGRADE_VERSION_KEY, 0);
    	    int versionCode = appContext.getPackageManager()
    	        .getPackageInfo("com.fensalix.bfolders.android", 0).versionCode;
    	       
    	    if(lastCode <= 0 || lastCode >= versionCode){
    	    	saveUpgradeVersion(versionCode);
    	    	return;
    	    }

    	    if(lastCode < 3000){
    	    	migrateDatabase();
    	    	// Stores 3000 rather than the current code, so the next launch still sees 3000 <
    	    	// 5300 and requests relocation until setupDatabase stores the current code.
    	    	saveUpgradeVersion(3000);
    	    }
    	    
    	    if(lastCode < 5300){
    	    	relocateRequired = true;
    	    }
    	    
       	} catch (PackageManager.NameNotFoundException e) {
       	    handleError(e);
       	}
    }

	/**
	 * Static bridge used by the LoginServiceProxy listener in initialize to reach the private
	 * bindLoginService.
	 */
	static void bindLoginServiceFor(AppController appController,
			ServiceCallback serviceCallback) {
		appController.bindLoginService(serviceCallback);
	}

	private void loadDbLocation() {
	    
		Resources res = appContext.getResources();
	    String key = res.getString(ResourceIds.RawIds.db_location_key);    
	    String defaultVal = res.getString(R.string.pref_db_location_default);
	    
	    SharedPreferences prefs = AppSettings.getInstance().getPreferences();
	    // Falls back to the resource default when no location has been stored yet.
	    dbLocation = prefs.getString(key, defaultVal);
	}
	
	/**
	 * The same object as BaseController.getInstance(), typed as AppController.
	 */
	public static AppController getInstance() {
		return getInstance2();
	}

	/**
	 * Returns the current instance without creating one; the termination listener uses it so
	 * destroy() hits the live controller.
	 */
	static AppController peekInstance() {
	    return instance;
	}

    /**
     * Background save of the current navigation state; nothing is done when there is no current
     * location.
     */
    protected void scheduleAutosave() {
        
        new MonitoredJob(CMsg.lookup("op.autosave.descr")){

            @Override
            protected void doExecute(IProgressMonitor monitor) throws Exception {
                
                NavigationState ns = AppController.this.getNavigation().currentLocation();
                
                if ( ns == null ) return;
                
                boolean editMode = ns.isEditMode();
                
                try{

                    AppController.this.commitAndRun(monitor, false);
                    // The edit mode is read before the commit, so the outcome toast refers to the
                    // state the user was in; it is posted to the main handler through remove().
                    if(editMode){
                        AppController.this.remove(new Runnable(){

                            @Override
                            public void run() {
                                AppController.this.showToast(CMsg.lookup("op.autosave.outcome"), false);
                            }});
                    }
                }catch(DatabaseLockedException e){
                    // retry later
                    setProgress(2000L);
                }catch(NotLoggedInException e){
                    // ignore
                }
                
            }

        }.resetProgress();
    }
    
	@Override
	public void openLink(final String url, final BaseController.LinkType type) {
	   
		LinkOpener opener = new LinkOpener(url, type);
		
		opener.run();
		
	}

	/**
	 * Offered only when not logged in and no database exists yet; canUnlockDatabase needs an
	 * existing one, so at most one of the two holds.
	 */
	public boolean canCreateNewDatabase() {
		
	    return !this.database.isLoggedInLocally() &&
	           ! BaseController.getDatabase().isExisting() &&
	           AppController.getInstance2().allowsNewDatabase();
	
	}
	
	/**
	 * The tag lookup keeps a second copy from being added when the dialog is already there. The
	 * dialog is placed into dialog_container as an embedded fragment.
	 */
	protected void showNewDatabaseDialog() {
		
		if(!(getTopActivity() instanceof MainActivity)) return;
		
		MainActivity mainActivity = (MainActivity)getTopActivity();
		
	    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
	    
	    DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag("newDatabaseDialog");

	    if (prev == null) {
	    	
	        NewDatabaseDialog dialog = new NewDatabaseDialog();
	        
	        FragmentTransaction transaction = fragmentManager.beginTransaction();
	        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        transaction.add(R.id.dialog_container, dialog, "newDatabaseDialog");
	        transaction.commit();
	        // Run at once, so the next lookup by tag finds it.
	        fragmentManager.executePendingTransactions();
	        
	    }
	}

	public boolean canUnlockDatabase() {
		
	    return ! this.database.isLoggedInLocally() && 
	           BaseController.getDatabase().isExisting() &&
	           AppController.getInstance2().allowsNewDatabase();
	}
    
	/**
	 * Dismisses and removes any dialog already under the same key before showing the new one, so
	 * one key shows one dialog.
	 */
	public void showDialogFragment(AppCompatActivity activity, DialogFragment dialog, String key) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        FragmentManager fm = activity.getSupportFragmentManager();
        DialogFragment prev = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(key);
        if (prev != null) {
            prev.dismiss();
            ft.remove(prev);
        }
        ft.commit();
        dialog.show(fm, key);
    }
    
	public void checkNewDatabase(){
		
	    beforeNavigate();
		   	    
	    if (canCreateNewDatabase()){
    	    showNewDatabaseDialog();
	    }
	}

	/**
	 * Same pattern as showNewDatabaseDialog, under the "unlockDatabaseDialog" tag.
	 */
	protected void showUnlockDatabaseDialog() {
		
		if(!(getTopActivity() instanceof MainActivity)) return;
		
		MainActivity mainActivity = (MainActivity)getTopActivity();
		
	    FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
	    
	    DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag("unlockDatabaseDialog");
	    
	    if (prev == null) {

	        DialogFragment dialog = UnlockDatabaseDialog.newInstance(null);
	        
	        FragmentTransaction transation = fragmentManager.beginTransaction();
	        transation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        transation.add(R.id.dialog_container, dialog, "unlockDatabaseDialog");
	        transation.commit();
	        fragmentManager.executePendingTransactions();
	        
	    }

	}

	public void openPeerDetails(){
	
	    beforeNavigate();
	    
	    Intent intent = new Intent().setClass(getTopActivity(), PeerDetailsActivity.class);
	    intent.setAction("new");
	    getTopActivity().startActivity(intent);
		
	}

	/**
	 * Clearing appContext marks the controller as ended, so the next getInstance2 builds a new
	 * one.
	 */
	void destroy() {

	    Log.debug("App Destroyed");
	    
		appContext.unregisterReceiver(logoutReceiver);

		syncController.stop2();
		
		appContext = null;

	}
	
	public void openHelp(){
		    
	    beforeNavigate();
		
	    Intent intent = new Intent().setClass(getTopActivity(), HelpActivity.class);
	    getTopActivity().startActivity(intent);
	    
	}
	
	/**
	 * When no activity handles the intent, a message is shown on the top activity instead of the
	 * exception propagating.
	 */
	public void startActivitySafely(Intent intent) {
					    
	     try{
	         getTopActivity().startActivity(intent);
	     } catch (ActivityNotFoundException e) {
	         UiHelper.showMessage(getTopActivity(), getTopActivity().getString(R.string.activity_not_found));
	     }
	}
    
	@Override
	public void runOperation(final Operation op, final ActionHandler handler) {
	    
	    // Only no-op operations pass; any other operation throws UnsupportedOperationException.
	    if (!op.isNoOp()) {
	        throw new UnsupportedOperationException();
	    }
    
	    Log.debug(String.format("Executing undoable op: %s", op.getLabel() ));
	    	        	    
	    // run2 executes the operation on the ProgressTask and keeps the result in a field;
	    // onSuccess later hands that result to the handler, when one was given.
	    class UndoableOpListener implements ProgressTask2, ResultCallback {
	    
	        Result result;

			@Override
			public void onSuccess() {
				if(handler != null){
					handler.handle(result);
				}
			}
	    	
	    	@Override
	    	public void onError(Throwable t) {
		    	getInstance2().handleError(t);

		    }

	    	@Override
	    	public void run2(IProgressMonitor monitor) throws InvocationTargetException,
	    			InterruptedException {

	    		result = executeOperation(op, monitor, null);
	    	}
	    }

	    UndoableOpListener listener = new UndoableOpListener();
	    enqueue(listener, listener); 
	   
	}

	public void openSettings(){
	    
	    beforeNavigate();
	    
	    Intent intent = new Intent().setClass(getTopActivity(), SettingsActivity.class);
	    getTopActivity().startActivity(intent);
	    	    
	}
	
	/**
	 * Already logged in means nothing to do; otherwise the password held by the login service is
	 * passed to loginWithId.
	 */
	void tryLoginFromService() {
		
		if(database.isLoggedInLocally()) return;
    	
    	bindLoginService(new ServiceCallback(){
            
            @Override
            public void onServiceBound(ILoginService svc) throws RemoteException {

                String password = svc.getPassword();
                loginWithId(password);
            }
        });
	}

	/**
	 * Wraps the store's result in a Status with the same code, message and cause. An
	 * ActionException is reported and turned into a Status with code 4.
	 */
	@Override
	public Result executeOperation(Operation op, IProgressMonitor monitor, ServiceLocator locator) {
        
		try {
            Result result = getStore().fetch(op, monitor, locator);
            return new Status(result.getCode(), result.getMessage(), result.getCause());
        } catch (ActionException e) {
            BaseController.getInstance().handleError(e);
            return new Status(4, e.getMessage(), e);
        }
    }

	/**
	 * Sync status is cleared before SyncActivity opens.
	 */
	public void openSync() {
	    
	    beforeNavigate();
		
		syncController.clearSyncStatus();
		
	    Intent intent = new Intent().setClass(getTopActivity(), SyncActivity.class);
	    getTopActivity().startActivity(intent);
	}

	 /**
	  * A null id skips the attempt, and a failed login is ignored. The finally block recomputes
	  * loginRequired from the actual login state in both cases, then updates the dialogs and
	  * closes the top activity if login is still required.
	  */
	 public void loginWithId(String id){
	        
	        try{
	            
	            Log.debug("Trying to login from the login service");
	            
	            if (id != null) {
	                try {
	                    database.logIn(id, false);
	                } catch (BaseException e) {
	                    // ignore
	                }
	            }
	            
	        } finally {
	            this.loginRequired = !this.database.isLoggedInLocally();
	            Activity activity = getTopActivity();
	            if (activity != null) {
	               updateDialogs();
	               closeIfLoginRequired(activity);
	            }
	        }                       
	    }
	
	/**
	 * A selected Selectable screen other than MainActivity is finished; MainActivity instead
	 * closes its item details.
	 */
	@Override
	public void refreshNavigation() {
	    
	    Activity activity = getTopActivity();
	    
	    if(activity != null && 
	      !(activity instanceof com.fensalix.bfolders.android.MainActivity) &&
	      (activity instanceof Selectable) && 
	      ((Selectable)activity).isSelected())
	    {   activity.finish();
	    	return;
	    }else if(activity instanceof MainActivity){
	    	((MainActivity)activity).closeItemDetailsExternal();
	    }
	}

	public void openWifiSettings() {
	    
	    beforeNavigate();
	    
	    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
	    getTopActivity().startActivity(intent);

	}

	
	/**
	 * Asking for the current location does nothing. Otherwise the switch is deferred:
	 * performPendingAction saves the new location and reopens the database after the restart.
	 */
	public void changeDbLocation(String dbLocation) throws IOException {
			
		if(this.dbLocation.equals(dbLocation)) return;
		
		pendingAction = PendingAction.CHANGE_DB_LOCATION;
		pendingArg = dbLocation;
		
		requestRestart();
	}

	/**
	 * Logged in closes both dialogs; otherwise the new-database dialog takes precedence over the
	 * unlock dialog.
	 */
	public void updateDialogs(){
		
		if(database.isLoggedInLocally()){
        	closeUnlockDatabaseDialog();
        	closeNewDatabaseDialog();
        }else{
        	if(canCreateNewDatabase()){
        	    showNewDatabaseDialog();
        	}else if(canUnlockDatabase()){
        		showUnlockDatabaseDialog();
        	}
        }
	}
	
	/**
	 * With no activities, no onActivityDestroyed will fire to trigger the relaunch, so it is
	 * requested here directly.
	 */
	void finishAllActivities(){
		
		if(activityStack.size()==0) returnToMainIfRequested();
		
	    for(Activity act: activityStack){
	        act.finish();
	    }
	}
	
	@Override
	public String getIconDataUri(Object obj, DateFormats df, Transaction tx) throws DataException, IOException {
		
        // Expects the icon to be a BitmapDrawable; it is PNG-labelled base64 placed after the
        // data-URI prefix.
        BitmapDrawable b = (BitmapDrawable) UiHelper.getItemIcon(obj, getTopActivity().getBaseContext(), df, tx);
		    
        String imgStr = UiHelper.encodeBitmapToBase64(b.getBitmap()!=null ? b.getBitmap() : null);
		
		String html = String.format("%s%s", "data:image/png;charset=utf-8;base64,", imgStr);
	
		return html;
	}

	public int getActivityCount() {
	    return activityStack.size();
	}

	/**
	 * Returns null when no activity is tracked; callers that dereference it directly need a
	 * started activity.
	 */
	public FragmentActivity getTopActivity() {
	    if(activityStack.size() == 0) return null;
        return activityStack.get(activityStack.size()-1);
	}

	
	@Override
	public Store getStore() {
	    
		// Created lazily on first use, with no synchronization.
		if(transactions == null){
			transactions = new UndoServiceProxy();
		}
		
	    return transactions;
	}

	public String getDbLocation() {
		return dbLocation;
	}

	/**
	 * Finds dbLocation in the values array and returns the name at the same index, so both arrays
	 * must be parallel. An unmatched location falls back to index 0.
	 */
	public String getDbLocationName() {
		
		if(!AppSettings.getInstance().hasDbLocationChoice()) return "database";
	
		Resources res = appContext.getResources();
		String[] locations = res.getStringArray(R.array.db_location_values);
		
		int nIndex = 0;	
		for(int i=0;i<locations.length; i++){
			
			if(locations[i].equals(dbLocation)){
				nIndex = i;
				break;
			}
		}
			
		String[] locationNames = res.getStringArray(R.array.db_location_names);
		
		return locationNames[nIndex];
	
	}

	
	 @Override
	 public void showErrorMessage(String title, String message) {
	    
	    UiHelper.showTitledInfo(getTopActivity(), title, message);
	    
	    
	}

	 @Override
	 public void showInfoMessage(String title, String message) {
		UiHelper.showInfo(getTopActivity(), message);
	}

	 @Override
	 public void showMessage(String message) {
		UiHelper.showTitledInfo(getTopActivity(), getTopActivity().getString(R.string.warning_title), message);
	}
	
	@Override
	public SyncActivity2 getStateManager() {
	    return (SyncActivity2)syncController;
	}

	/**
	 * Each task gets its own ProgressTask, started at once, with no parent argument.
	 */
	@Override
	public void enqueue(ProgressTask2 task, ResultCallback resultCallback) {
		ProgressTask progresTask = new ProgressTask(task, null, resultCallback);
		
		progresTask.start();
	}

	public WebLinkHandler getNavigator() {
		return (WebLinkHandler)appContextHolder;
	}
	
	@Override
	public boolean isMainThread() {
		return Thread.currentThread() == mainThread;
	}

	/**
	 * Finishing happens while a USER_COMMAND transaction is held, so it waits for other database
	 * work up to the given limit of 500. When not logged in, the activity is simply finished.
	 */
	public void lockAndClose() {
		
		beforeNavigate();
		
	    try{
	    	
		    this.database.beginTransaction(LockingReason.USER_COMMAND, 500);
		    try{
		        if(getTopActivity() != null) getTopActivity().finish();
		    }finally{
		        this.database.endTransaction();
		    }
		    
	    }catch(NotLoggedInException e){
	        if(getTopActivity() != null) getTopActivity().finish();
	    }catch(Exception e){
	        handleError(e);
	    }

	}

	/**
	 * Blocks the calling thread until the runnable has run on the main handler. The caller holds
	 * the waiter's monitor until wait() releases it, so the notify in run() cannot come before the
	 * wait. An interrupt ends the wait early.
	 */
	@Override
	public void post(final Runnable runnable) {
	    
	    Runnable waiter = new Runnable(){

            @Override
            public void run() {
                
                runnable.run();
                
                synchronized(this){
                    notify();
                }
                
            }};
            
        synchronized(waiter){
            remove(waiter);
            try{
                waiter.wait();
            }catch(InterruptedException e){
                // ignore
            }
        }
	}

	@Override
	public void postDelayed(Runnable runnable) {
		
		if(Thread.currentThread() != mainThread)
		{
	    	mainHandler.post(runnable);
		}else{
			runnable.run();
		}
	}

	/**
	 * Runs finishAfterLock on the main thread, queued or at once depending on the caller.
	 */
	@Override
	public void onStart() {
		postDelayed(new Runnable(){

            @Override
            public void run() {
                
                finishAfterLock();
                
            }
		});
	    
	}

	/**
	 * Storing WELCOME_VERSION means the dialog returns only after that constant is raised.
	 */
	public void markWelcomeShown() {
        
	    SharedPreferences.Editor prefs = AppSettings.getInstance().getPreferences().edit();
        prefs.putInt(WELCOME_ID_KEY, WELCOME_VERSION);
        prefs.commit();
		
	}

	/**
	 * Forwards the change to every non-finishing activity that is a Container with a registered
	 * PropertyListener.
	 */
	@Override
	public void onValueChanged(ObservableItem item, Object value) {
        
	    for(Activity act: activityStack){
            if(!(act instanceof Container) || act.isFinishing()) continue;
            Container cont = (Container)act;
            if(!cont.has(PropertyListener.class)) continue;
            PropertyListener listener = cont.get2(PropertyListener.class);
            listener.onValueChanged(item, value);
        }
    }
	
	/**
	 * Dismisses the dialog and commits its removal without executing it at once, unlike
	 * closeUnlockDatabaseDialog.
	 */
	protected void closeNewDatabaseDialog() {
		
		if(!(getTopActivity() instanceof MainActivity)) return;
		
		MainActivity mainActivity = (MainActivity)getTopActivity();
		
	    FragmentManager fm = mainActivity.getSupportFragmentManager();
	    
	    DialogFragment prev = (DialogFragment) fm.findFragmentByTag("newDatabaseDialog");
	    
	    if(prev != null){
	        FragmentTransaction ft = fm.beginTransaction();
	        prev.dismiss();
	        ft.remove(prev);
	        ft.commit();
	    }
	}
	
	@Override
	public void postWithPriority(final Runnable runnable, int delay) {
	    // The delay is in milliseconds, as Handler.postDelayed takes it.
	    mainHandler.postDelayed(runnable, delay);
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onPause() {
	}

	protected void closeUnlockDatabaseDialog() {
		
		if(!(getTopActivity() instanceof MainActivity)) return;
		
		MainActivity mainActivity = (MainActivity)getTopActivity();
		
	    FragmentManager fm = mainActivity.getSupportFragmentManager();
	    
	    DialogFragment prev = (DialogFragment) fm.findFragmentByTag("unlockDatabaseDialog");
	    
	    if(prev != null){
	        prev.dismiss();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.remove(prev);
	        ft.commit();
	        fm.executePendingTransactions();
	    }
	}

	/**
	 * Posts the runnable to the main handler; nothing is removed here.
	 */
	@Override
	public void remove(Runnable runnable) {
	    this.mainHandler.post(runnable);
	}

	/**
	 * Order matters: AppSettings must exist before the database and location are read, and
	 * loadDbLocation must run before checkUpgrade, which may change it, and before openDatabase,
	 * which maps it to a file.
	 */
	public void initialize(Application application) {

        Log.setProvider(new AndroidLogProvider(APP_NAME));
		
        Log.debug("App Created");
        
	    // A second call on the same controller throws; a new instance is made instead after
	    // destroy().
	    if(this.appContext != null) throw new IllegalStateException("reinitialization");
	    
	    this.appContext = application;
	    
	    CookieSyncManager.createInstance(application);
	    
	    AndroidApp.instance.addListener( new AndroidApp.AppTerminationListener(){

			@Override
			public void onAppTerminate() {
				peekInstance().destroy();
			}
	    	
	    });
	    
	    AppSettings.getInstance();
	    
        super.initDatabase();
        
        // With data schemes listed, an intent carrying no URI does not match the filter, so a
        // broadcast needs a file: or about: URI. The receiver is not exported.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fensalix.bfolders.android.loggedOut");
        filter.addDataScheme("file");
        filter.addDataScheme("about");
        
	    ContextCompat.registerReceiver(this.appContext, logoutReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
	    loadDbLocation();
	    
	    checkUpgrade();

	    // A locked database at startup is treated as impossible here.
	    try {
            openDatabase();
        } catch (DatabaseLockedException e) {
            throw new AssertionError();
        }
            
            
	    syncController = new SyncActivity2(this);
	    syncController.refresh();
	    
	    // appContextHolder is set before start2, and getNavigator later casts it back to
	    // WebLinkHandler.
	    appContextHolder = new WebLinkHandler(this);
	    syncController.start2();
	    
	    registerService(FingerprintHelper.class, new FingerprintHelper(application));
	    
	    registerService(IapActions.class, new StoreIapActions(appContext, this));
	    
	    LoginServiceProxy loginServiceProxy = new LoginServiceProxy(new ServiceListener2(){

            @Override
            public void register(ServiceCallback serviceCallback) {
                AppController.bindLoginServiceFor(AppController.this, serviceCallback);
            }
	        
	    }, new Supplier<Database>(){

            @Override
            public Database get() {
                return BaseController.getDatabase();
            }

	        
	    }, appContext);
	    
	    // The same proxy serves both ItemView and View; onActivityStarted and onActivityStopped
	    // fetch it as View to reset the idle timer.
	    registerService(ItemView.class, loginServiceProxy);
	    registerService(View.class, loginServiceProxy);

	    tryLoginFromService();
	    
	}

	/**
	 * After logout, every screen is finished and any deferred action runs while the database is
	 * closed.
	 */
	@Override
	protected void onLoggedOut() {
	   super.onLoggedOut();

	   finishAllActivities();

	   showLockedToast(true);
	   
	   performPendingAction();
	   
	   getStore().update(null, true, true, false);

	}

	@Override
	public void beforeNavigate() {
	}
	
	/**
	 * When logged in, only lockDatabase is called here; finishing the activities and running the
	 * pending action are left to onLoggedOut, which does both.
	 */
	public void requestRestart() {
	    
	    returnToMain = true;
	    
	    if(database.isLoggedInLocally()){
	        lockDatabase();
	        return;
	    }

	    finishAllActivities();
	    
	    performPendingAction();
	}

	/**
	 * A null message rethrows the error: unchecked ones as they are, checked ones wrapped. An
	 * empty message shows nothing. Without an activity the message becomes a toast on the
	 * application context.
	 */
	@Override
	protected void showError(Throwable error) {

	    String message = BaseController.getErrorMessage(error);

	    if ( message == null ) {
	        if(error instanceof RuntimeException) throw (RuntimeException) error;
	        if(error instanceof Error) throw (Error) error;
	        throw new RuntimeException(error);
	    }

	    if ( message.length() > 0 ){

	        Log.error("Handle exception", error);
	        FragmentActivity currentActiviy = getTopActivity();
	        if ( currentActiviy == null ) {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
                return;
	        }
	        UiHelper.showMessage(currentActiviy, message);
	    }
	   
	}

	@Override
	public void onClose() {
	    Activity topActivity = getTopActivity();
	    // isInstance is false for null, so an empty stack skips navigateUp.
	    if( MainActivity.class.isInstance(topActivity) && !topActivity.isFinishing() ) {
	        ((MainActivity)topActivity).navigateUp();
	    }
	}

	public void restartApp(){
	    returnToMain = true;
	    finishAllActivities();
	}
	
	@Override
	public void savePasswordGuessingCount(int count) {
		SharedPreferences.Editor prefs = AppSettings.getInstance().getPreferences().edit();
	    prefs.putInt(PASSWORD_GUESSING_COUNT_KEY, count);
	    prefs.commit();
	}

	public boolean allowsNewDatabase() {
		return true;
	}
	
	/**
	 * Deferred like the other pending actions; the file is restored and deleted in
	 * performPendingAction.
	 */
	@Override
	public void restoreBackup(File file) {
       
	    pendingAction = PendingAction.RESTORE_BACKUP;
		pendingArg = file;
		
		getInstance2().requestRestart();
	}

	@Override
	public void showConfirmDialog(
            String title, 
            String message,
            ObjectConsumer consumer,
            String tag) 
    {
        DialogFragment dialog = ConfirmDialog.newInstance(
                title, message, consumer, tag);
        dialog.show(getTopActivity().getSupportFragmentManager(), dialog.getClass().getName());
    }

	@Override
	public int getPasswordGuessingCount() {
	    
	    return AppSettings.getInstance().getPreferences().getInt(PASSWORD_GUESSING_COUNT_KEY,0);
	
	}

	@Override
	public void saveFiles(String[] properties, String path) {
	}

	/**
	 * Adds the activity only if absent. With relocation pending, MainActivity and ImportActivity
	 * are replaced by RelocateDBActivity, which counts as special so it is not closed for login.
	 */
	public void onActivityCreated(FragmentActivity activity, final Bundle savedInstanceState) {
	    
	    Log.debug("Activity Created " + activity.getClass().getName());
		
	    if( !activityStack.contains( activity ) ){
	        activityStack.add( activity );
	    }
	    
	    if( relocateRequired && (activity instanceof MainActivity  ||
	    		 activity instanceof ImportActivity)	  
	          ) {
	        
	        activity.finish();
            Intent intent = new Intent(appContext, RelocateDBActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            return;
	    }

	    if(activity instanceof MainActivity) {
	    	// A null bundle means a fresh creation rather than a recreation, so the welcome check
	    	// runs once per real launch of the screen.
	    	if(savedInstanceState == null ) showWelcomeDialog();
	    }

	}

	@Override
	public void saveFilesTo(String[] properties, String title,
			String label) {
	}

	/**
	 * When MainActivity finishes while in edit mode, a background job saves the navigation state.
	 * Once the last activity is removed, a requested relaunch happens.
	 */
	public void onActivityDestroyed(FragmentActivity activity) {

	    Log.debug("Activity Destroyed " + activity.getClass().getName());

	    activityStack.remove(activity);
	    
	   if(activity instanceof MainActivity && activity.isFinishing() ) {
	       
	       final NavigationState navigationState = getNavigation().currentLocation();
	       
	       if( navigationState != null && navigationState.isEditMode() ) { 
	           
	           AbstractJob job = new AbstractJob("Saving") {
	               @Override
	               protected Result run3(IProgressMonitor monitor) {
	                   executeOperation(new SaveNavOperation(navigationState, true, false), monitor, null);
	                   return Status.OK;
	               }
	           };
	           
	           job.setUser(false);
	           job.setSystem(false);
	           job.resetProgress();
	       }
	       
	   }
	   
	   if(activityStack.size()==0) returnToMainIfRequested();

	}

	@Override
	public void showTextInputDialog(
            String title, 
            String message, 
            String value,
            ObjectConsumer consumer,
            String tag) 
    {
        DialogFragment dialog = TextInputDialog.newInstance(
            title, message, value, consumer, tag);
        dialog.show(getTopActivity().getSupportFragmentManager(), dialog.getClass().getName());
    }

	/**
	 * Needs a started activity, since the top activity is passed to restoreUtilityPack.
	 */
	public void runInAppPurchase(Runnable runnable) {

		IapActions actions = get2(IapActions.class);
		actions.restoreUtilityPack(runnable, getTopActivity());
		
	}

	/**
	 * Moving the activity to the end makes it the top activity; the login check and dialog refresh
	 * then apply to it.
	 */
	public void onActivityStarted(FragmentActivity activity) {

	    Log.debug("Activity Started " + activity.getClass().getName());

	    get2(View.class).resetIdleTimer();
	    
	    if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
	    activityStack.add(activity);
	    
	    closeIfLoginRequired(activity);

		if(activity instanceof MainActivity) {
			getInstance2().updateDialogs();
		}
	    
	    ProgressTask.onActivityResumed(activity);
	}

	@Override
	public void onStartupEvent(String title, String message,
			BaseController.Listener listener) {
	}

	public void onActivityStopped(FragmentActivity activity) {

	    Log.debug("Activity Stopped " + activity.getClass().getName());

	    get2(View.class).resetIdleTimer();
	 
	    // The short-circuit means isTopActivity is only reached for activities other than
	    // MainActivity.
	    if (activity instanceof MainActivity || isTopActivity(activity)) {
	        scheduleAutosave();
	    }
	    ProgressTask.onActivityDestroyed(activity);
	}

	@Override
	public boolean isReady() {
	    return true;
	}

	@Override
	public void onStop() {
	    openSync();
	}

	@Override
	public void showToast(final String text, final boolean longDuration) {
	    // Uses the application context, so a toast can show with no activity on screen.
	    Toast.makeText(appContext, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * The result keeps the order written here, which differs from the numbering of the local
	 * names; disabled commands are left out.
	 */
	public List<ObservableItem> getEnabledModules() {
		   
		   List<ObservableItem> commands = new ArrayList<ObservableItem>(); 
		   
		   ObservableItem cmd1 = Commands.createNoteCmd;
		    if ( cmd1.isEnabled() ) {
		        commands.add(cmd1);
		    }
		    
		    ObservableItem cmd2 = Commands.createTemplateCmd;
		    if ( cmd2.isEnabled() ) {
		        commands.add(cmd2);
		    }
		    
		    ObservableItem cmd3 = Commands.createPasswordCmd;
		    if ( cmd3.isEnabled() ) {
		        commands.add(cmd3);
		    }
		    
		    ObservableItem cmd8 = Commands.createItemCmd;
		    if ( cmd8.isEnabled() ) {
		        commands.add(cmd8);
		    }
		    
		    ObservableItem cmd9 = Commands.createAttachmentCmd;
		    if ( cmd9.isEnabled() ) {
		        commands.add(cmd9);
		    }
		    
		    ObservableItem cmd10 = Commands.createDocumentCmd;
		    if ( cmd10.isEnabled() ) {
		        commands.add(cmd10);
		    }
		    
		    ObservableItem cmd11 = Commands.createCopyCmd;
		    if ( cmd11.isEnabled() ) {
		        commands.add(cmd11);
		    }
		    
		    ObservableItem cmd12 = Commands.createLinkCmd;
		    if ( cmd12.isEnabled() ) {
		        commands.add(cmd12);
		    }

		    ObservableItem cmd4 = Commands.createSecureNoteCmd;
		    if ( cmd4.isEnabled() ) {
		        commands.add(cmd4);
		    }
		    
		    ObservableItem cmd5 = Commands.createFolderCmd;
		    if ( cmd5.isEnabled() ) {
		        commands.add(cmd5);
		    }
		    
		    ObservableItem cmd6 = Commands.createAccountCmd;
		    if ( cmd6.isEnabled() ) {
		        commands.add(cmd6);
		    }
		    
		    ObservableItem cmd7 = Commands.createBookmarkCmd;
		    if ( cmd7.isEnabled() ) {
		        commands.add(cmd7);
		    }
		    
		    ObservableItem cmd13 = Commands.createCardCmd;
		    if ( cmd13.isEnabled() ) {
		        commands.add(cmd13);
		    }
		    
		    ObservableItem cmd14 = Commands.createFileCmd;
		    if ( cmd14.isEnabled() ) {
		        commands.add(cmd14);
		    }
		    
		    return commands;
	}

	@Override
	public void onStartupAlert(String title, String message, String tag) {
	}

	/**
	 * The "still unlocked" toast appears only while logged in; the top activity is finished in
	 * both cases.
	 */
	public void finishAfterLock() {
	    
	    if(database.isLoggedInLocally()){
	        showLockedToast(false);
	    }
	    
	    getTopActivity().finish();
	}

	/**
	 * On success the current version is stored and relocateRequired is cleared before restarting.
	 * On IOException the error is shown and relocation stays pending.
	 */
	void setupDatabase() {
		
        final DatabaseMover dbMover = new DatabaseMover(this.appContext);
        try {
            dbMover.moveDatabases();
            
            try {
                saveUpgradeVersion(appContext.getPackageManager().getPackageInfo("com.fensalix.bfolders.android", 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
    	    
    	    relocateRequired = false;
    	    
    	    restartApp();
        } catch (IOException e) {
            showError(e);
        }
	}
	
    /**
     * Shows the search dialog over MainActivity. BaseController names this onResume; the search
     * command (SelectedItemHandler, run by the search key and the search menu item) calls it.
     */
    @Override
    public void onResume() {
        AppController app = AppController.getInstance2();

        if ( app.getTopActivity() instanceof MainActivity ) {
            MainActivity mainActivity = (MainActivity)app.getTopActivity();
            
            DialogFragment dialog = new SearchDialog();
            dialog.show(mainActivity.getSupportFragmentManager(), "searchDialog");
        }
    }

    /**
     * Locks the database when the logged-out broadcast is received.
     */
    public void onLoggedOut(Context context, Intent intent) {
        if ( "com.fensalix.bfolders.android.loggedOut".equals(intent.getAction()) ) {
            lock();
        }
    }
	
	/**
	 * Deferred delete: the database is removed in performPendingAction after the restart or
	 * logout.
	 */
	@Override
    protected void onReset() {
		pendingAction = PendingAction.DELETE_DATABASE;
        requestRestart();
    }
}
