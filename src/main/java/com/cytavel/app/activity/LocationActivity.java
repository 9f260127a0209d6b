/*
 * Activity that only runs the base onCreate and sets no layout of its own.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.Bundle;

public class LocationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
