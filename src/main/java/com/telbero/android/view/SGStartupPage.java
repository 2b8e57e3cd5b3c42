package com.telbero.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app10350.R;

/**
 * Entry activity. It only picks the tablet or smartphone activity and then finishes.
 */
public class SGStartupPage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// JUST dispatch to the proper activity.
		boolean largeScreen = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean honeycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

		// Same tablet test as GcmIntentService and SGActivityMain.
		if (largeScreen && honeycombOrLater && getResources().getBoolean(R.bool.isTabletApp)) {
			Intent intent = new Intent(this.getBaseContext(),
					SGActivityTablet.class);
			this.launchActivity(intent, null);
		} else {
			Intent intent = new Intent(this.getBaseContext(),
					SGActivitySmartphone.class);
			this.launchActivity(intent, null);
		}

	}

	/**
	 * Sends the given Intent to the system with a startActivityForResult call.
	 * 
	 * Calls finish() after the launch intent has been started !!
	 * 
	 * @param intent
	 */
	private void launchActivity(Intent intent, Bundle params) {
		if (intent != null) {
			this.startActivityForResult(intent, 0);
			
			// finish() removes this page, so Back from the started activity does not return here.
			// The request code 0 result is never delivered.
			finish();
		}
	}
}
