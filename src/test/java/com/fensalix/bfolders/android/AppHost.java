package com.fensalix.bfolders.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: what Android itself does for the app. The manifest's
 * services answer bindService with their real binders, and the launcher activity starts as the
 * launcher would start it.
 */
public final class AppHost {
	private AppHost() {
	}

	public static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceInfo[] services = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
			Intent intent = new Intent().setClassName(app, service.name);
			Service instance = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.name), instance.onBind(intent));
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		settle();
		return controller;
	}

	/** Types the password twice into the new-database dialog and creates the database. */
	public static void createDatabase(Activity activity, String password) throws InterruptedException {
		((EditText) activity.findViewById(ResourceIds.IdIds.passwordField)).setText(password);
		((EditText) activity.findViewById(ResourceIds.IdIds.confirmField)).setText(password);
		activity.findViewById(ResourceIds.IdIds.okButton).performClick();
		settle();
	}

	/** Types the password into the unlock dialog (keyboard mode) and submits it. */
	public static void unlock(Activity activity, String password) throws InterruptedException {
		((EditText) activity.findViewById(ResourceIds.IdIds.password)).setText(password);
		activity.findViewById(ResourceIds.IdIds.unlock_button).performClick();
		settle();
	}

	/** Runs what the main looper has queued, giving background work a moment to post its results. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A later start in the same process: Android ends the activity the app has finished, and the
	 * launcher starts the launcher activity again (the bound services live on).
	 */
	public static ActivityController<? extends Activity> relaunch(ActivityController<? extends Activity> previous) throws Exception {
		if (previous.get().isFinishing()) {
			previous.pause().stop().destroy();
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		settle();
		return controller;
	}

	static {
		// Android gives every app the "AndroidKeyStore" provider (FingerprintAuthenticator makes
		// and reads its key there).
		HostKeyStore.install();
	}

	/**
	 * Android runs each start of the app in a new process, where the command singletons of
	 * Commands are made with the running controller. Robolectric keeps the classes of earlier
	 * tests, so this points those singletons at this test's controller.
	 */
	public static void bindCommands() throws Exception {
		for (java.lang.reflect.Field field : com.fensalix.bfolders.base.Commands.class.getFields()) {
			Object command = field.get(null);
			if (command instanceof com.fensalix.xwork.AbstractNotifier) {
				for (String name : new String[] { "controller", "app" }) {
					java.lang.reflect.Field f = com.fensalix.xwork.AbstractNotifier.class.getDeclaredField(name);
					f.setAccessible(true);
					f.set(command, com.fensalix.bfolders.base.BaseController.getInstance());
				}
			}
		}
	}

	/**
	 * Goes with bindCommands, for what else earlier tests' controllers still hold: the command
	 * singletons that follow the navigation keep their enabled state through a binding with the
	 * status holder, made when Commands was loaded, and the shared virtual folders (agenda, search)
	 * still report to the earlier controllers' registries. This moves those bindings to this
	 * test's controller and leaves on the shared folders only this controller's registry.
	 */
	public static void bindSharedState() throws Exception {
		rebind(com.fensalix.bfolders.base.op.NavigationAwareOperation.class, "enabledListener");
		Object current = read(com.fensalix.bfolders.base.BaseController.getInstance().getFolderStore(), "folderListener");
		for (Object folder : new Object[] { com.fensalix.bfolders.data.virtualfolder.VirtualFolderRegistry.agendaFolder,
				com.fensalix.bfolders.data.virtualfolder.VirtualFolderRegistry.searchFolder }) {
			((java.util.List<?>) read(folder, "listeners")).retainAll(java.util.Collections.singleton(current));
		}
	}

	private static Object read(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * Goes with bindSharedState: a toggle command (CheckedOperation, such as the folder's sort
	 * toggle) follows the navigation for its checked state through a binding of its own, made
	 * when Commands was loaded; this moves it to this test's controller.
	 */
	public static void bindCheckedState() throws Exception {
		rebind(com.fensalix.bfolders.base.op.CheckedOperation.class, "checkedListener");
	}

	/**
	 * Moves the status-holder binding that each Commands field of the given type keeps in the
	 * named field to this test's controller.
	 */
	private static void rebind(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field listener = type.getDeclaredField(name);
		listener.setAccessible(true);
		for (java.lang.reflect.Field field : com.fensalix.bfolders.base.Commands.class.getFields()) {
			Object command = field.get(null);
			if (type.isInstance(command)) {
				Object old = listener.get(command);
				listener.set(command, com.fensalix.bfolders.base.BaseController.getInstance().getStatusHolder().addBinding(
						(com.fensalix.bfolders.base.op.OperationDescriptor) read(old, "source"),
						(com.fensalix.xwork.ChangeObserver) read(old, "context"), (String) read(old, "label")));
			}
		}
	}
}
