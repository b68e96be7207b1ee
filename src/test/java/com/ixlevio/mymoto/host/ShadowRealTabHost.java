package com.ixlevio.mymoto.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tabs as Android runs them: Robolectric's own TabHost and TabSpec shadows keep the tab specs
 * without adding their indicator views, which the app's tab screen styles. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/** Tab specs as Android keeps them, indicator included. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
