/*
 * Builds the preference screen from the settings XML resource in onCreate, once the base class has
 * set itself up.
 */
package com.ixrolio.beautifulorchidslwp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, stored in the default preferences that the engine reads.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
