package com.ixlevio.mymoto.gui.prefs;

import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * PreferenceFragment that exposes its preference methods
 * through the MyPreference interface.
 */
class MyPreferenceFragment extends PreferenceFragment implements MyPreference{

	
	/**
	 * Only findPreference is overridden here. The other interface methods come from
	 * PreferenceFragment's public methods.
	 */
	@Override
	public Preference findPreference(String key)
	{
		return super.findPreference(key);
	}
}//MyPreferenceFragment
