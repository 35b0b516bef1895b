/*
 * Shows the help screen: an application name, version and build text read from the package
 * manager, a store button that opens the store page tagged with the version code, and four text
 * views turned into links to fixed URLs from resources. It reports its lifecycle to AppController
 * like the other activities. Two helpers show the bundled EULA and third-party notices in a simple
 * dialog.
 */
package com.fensalix.bfolders.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.text.util.Linkify.MatchFilter;
import android.text.util.Linkify.TransformFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fensalix.bfolders.base.ItemFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpActivity extends BaseActivity {
	
    /**
     * Loads the text from a resource found next to this class on the classpath; read failures go
     * to the controller's error handler instead of being thrown.
     */
    private void showThirdPartyNotices() {
        InputStream inputStream = HelpActivity.class.getResourceAsStream("ThirdPartyLegalNotices.txt");
        try {
            String content = ItemFormatter.readText(inputStream);
            UiHelper.showSimpleDialog(this, getString(ResourceIds.RawIds.THIRD_PARTY_TITLE), content);
        } catch (IOException e) {
            AppController.getInstance2().handleError(e);
        }
    }

	protected void openStorePage() {
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo info = pm.getPackageInfo("com.fensalix.bfolders.android", 0);
			// The URL is the store URL resource plus a ver query; with versionCode 42 it ends in
			// ?ver=42.
			Uri pageUri = Uri.parse(getResources().getString(ResourceIds.RawIds.STORE_URL) + "?ver="
			        + info.versionCode);

			// An implicit ACTION_VIEW intent, so whichever app handles the URI opens it.
			Intent viewIntent = new Intent();
			viewIntent.setData(pageUri);
			viewIntent.setAction(Intent.ACTION_VIEW);
			startActivity(viewIntent);
		} catch (PackageManager.NameNotFoundException e) {
		    AppController.getInstance2().handleError(e);
		}
	}

    protected void showEula() {
        InputStream inputStream = HelpActivity.class.getResourceAsStream("EULA.txt");
        try {
            String content = ItemFormatter.readText(inputStream);
            UiHelper.showSimpleDialog(this, getString(ResourceIds.RawIds.EULA_TITLE), content);
        } catch (IOException e) {
            AppController.getInstance2().handleError(e);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppController controller = AppController.getInstance2();
		controller.onActivityCreated(this, savedInstanceState);

        setContentView(ResourceIds.MenuIds.HELP);

        Button storeButton = (Button)findViewById(ResourceIds.IdIds.STORE_BUTTON);
        storeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	openStorePage();
            }
        });

        
        String versionCode = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.fensalix.bfolders.android", 0);
            // Produces three lines; with versionName 1.2 and versionCode 42 the text is the app
            // name, then the version label and 1.2, then build: 42.
            versionCode = String.format("%s\n%s %s\nbuild: %s", 
                    this.getString(ResourceIds.RawIds.APP_NAME), 
                    this.getString(ResourceIds.RawIds.VERSION_LABEL), 
                    info.versionName, info.versionCode);
            
            TextView versionText = (TextView)findViewById(ResourceIds.IdIds.VERSION_TEXT);
            versionText.setText(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The package name is hard-coded and expected to be installed, so a lookup failure is
            // treated as impossible and raised as AssertionError rather than handled.
            throw new AssertionError(e);
        } 

        // The pattern "." with DOTALL matches every single character, this filter accepts each
        // match, and each transform filter ignores the matched text and returns one fixed URL, so
        // every character of a link view becomes a link to the same address.
        MatchFilter matchFilter = new MatchFilter() {
            public boolean acceptMatch(CharSequence s, int start, int end) {
                return true;
            }
        };

        TransformFilter filter1 = new TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                return getResources().getString(ResourceIds.RawIds.THIRD_PARTY_URL);
            }
        };

        TransformFilter filter2 = new TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                return getResources().getString(ResourceIds.RawIds.PRIVACY_URL);
            }
        };
        
        TransformFilter filter3 = new TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                return getResources().getString(ResourceIds.RawIds.EULA_URL);
            }
        };

        TransformFilter filter4 = new TransformFilter() {
            public final String transformUrl(final Matcher match, String url) {
                return getResources().getString(ResourceIds.RawIds.SUPPORT_URL);
            }
        };

        // Filters are paired by view: filter3 for EULA, filter1 for third-party notices, filter2
        // for privacy and filter4 for support.
        Linkify.addLinks(
                (TextView)findViewById(ResourceIds.IdIds.EULA_LINK), 
                Pattern.compile(".", Pattern.DOTALL), "https://", matchFilter, filter3);
        
        Linkify.addLinks(
                (TextView)findViewById(ResourceIds.IdIds.THIRD_PARTY_LINK), 
                Pattern.compile(".", Pattern.DOTALL), "https://", matchFilter, filter1);
        
        Linkify.addLinks(
                (TextView)findViewById(ResourceIds.IdIds.PRIVACY_LINK), 
                Pattern.compile(".", Pattern.DOTALL), "https://", matchFilter, filter2);
        
        Linkify.addLinks(
                (TextView)findViewById(ResourceIds.IdIds.SUPPORT_LINK), 
                Pattern.compile(".", Pattern.DOTALL), "https://", matchFilter, filter4);

	   // Apply window insets manually
        UiHelper.applyWindowInsets(findViewById(ResourceIds.IdIds.HELP_ROOT));
	}

	@Override
	protected void onDestroy() {
		// Controller callbacks mirror the framework order: started after super.onStart, stopped
		// and destroyed before the matching super call.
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
