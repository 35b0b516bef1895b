package com.fensalix.bfolders.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown instead of MainActivity and ImportActivity after an upgrade from a version that kept the
 * database elsewhere. Its button moves the databases into place and restarts the app.
 */
public class RelocateDBActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.getInstance2().onActivityCreated(this, savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(this);
		message.setText("This version keeps the database in a new place. Move the database there to continue.");
		layout.addView(message);

		Button moveButton = new Button(this);
		moveButton.setText("Move database");
		moveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the databases, records the upgrade and restarts into MainActivity.
				AppController.getInstance2().setupDatabase();
			}
		});
		layout.addView(moveButton);

		setContentView(layout);
		UiHelper.applyWindowInsets(layout);
	}

	@Override
	protected void onDestroy() {
		AppController.getInstance2().onActivityDestroyed(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppController.getInstance2().onActivityStarted(this);
	}

	@Override
	protected void onStop() {
		AppController.getInstance2().onActivityStopped(this);
		super.onStop();
	}
}
