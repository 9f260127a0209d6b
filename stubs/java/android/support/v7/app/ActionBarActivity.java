/*
 * Stand-in for appcompat's android.support.v7.app.ActionBarActivity (appcompat-v7 is not served by Maven
 * Central). A support FragmentActivity whose setSupportActionBar hands the toolbar on to the framework's
 * setActionBar. Screens using it run with a theme that has no window action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class ActionBarActivity extends FragmentActivity {

	public void setSupportActionBar(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
