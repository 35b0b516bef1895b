/*
 * Serves as the base for the app's activities. Component lookups go to a ChainedContainer built
 * over the application controller's container, and registerComponent adds entries to it. Every
 * key, touch and trackball event first resets the idle timer of the View component, then
 * dispatches as usual. Creation applies the theme, lets content draw behind the system bars and
 * sets FLAG_SECURE, so the window is kept out of screenshots and non-secure displays.
 */
package com.fensalix.bfolders.android;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.fensalix.xwork.ChainedContainer;
import com.fensalix.xwork.Container;

import ui.View;

public abstract class BaseActivity extends AppCompatActivity implements Selectable, Container {

	private ChainedContainer componentContainer = new ChainedContainer(AppController.getInstance2());

	@Override
	public <T> T get2(Class<T> clazz) {
		return (T) componentContainer.get2(clazz);
	}

	@Override
	public boolean has(Class theRole) {
		return componentContainer.has(theRole);
	}

	@Override
	public boolean isSelected() {
		return true;
	}

	protected void registerComponent(Class componentType, Object component) {
		componentContainer.put(componentType, component);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The container must hold a View component, since the result is used without a null check;
		// the same holds for the other two dispatch methods.
		View view = get2(View.class);
		view.resetIdleTimer();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View view = get2(View.class);
		view.resetIdleTimer();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		View view = get2(View.class);
		view.resetIdleTimer();
		return super.dispatchTrackballEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UiHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}
}
