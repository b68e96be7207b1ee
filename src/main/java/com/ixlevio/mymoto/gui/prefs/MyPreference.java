/*
 * Declares the preference methods shared by preference activities and fragments, so setup code can
 * load and look up preferences through either one.
 */
package com.ixlevio.mymoto.gui.prefs;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

interface MyPreference {
	/**
	 * Adds preferences from activities or fragments
	 *
	 */
	public void addPreferencesFromResource(int preferencesResId);

	public Preference findPreference(String key);

	public PreferenceManager getPreferenceManager();

	public PreferenceScreen getPreferenceScreen();

}//MyPreference
