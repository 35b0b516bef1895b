/*
 * Application subclass that publishes itself through the static instance field as soon as it is
 * constructed, calls CMsg.initialize() in onCreate, and passes onTerminate to every registered
 * AppTerminationListener before the framework's own handling.
 */
package com.fensalix.bfolders.android;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.fensalix.bfolders.messages.CMsg;

import java.util.ArrayList;
import java.util.List;

public class AndroidApp extends Application {
	
	interface AppTerminationListener {
		void onAppTerminate();
	}
	
	public static AndroidApp instance;
	
	private List<AppTerminationListener> listeners = new ArrayList<AppTerminationListener>(2);
	
	public AndroidApp () {
		instance = this;
	}
	
	/**
	 * Duplicates are skipped by the contains check, which compares with equals, so one listener is
	 * notified at most once per termination.
	 */
	public synchronized void addListener(AppTerminationListener listener) {
	    if (!this.listeners.contains(listener))
	        this.listeners.add(listener);
    }
    
    protected synchronized void notifyTerminated() {
        // Listeners must not add or remove listeners inside onAppTerminate, because this list is
        // iterated directly.
        for (AppTerminationListener target: this.listeners) {
            target.onAppTerminate();
        }
    }
    
    public synchronized void removeListener(AppTerminationListener listener) {
        this.listeners.remove(listener);
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		CMsg.initialize();
		
		Log.d("???", "App created ");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
	    this.notifyTerminated();
		super.onTerminate();
	}

}
