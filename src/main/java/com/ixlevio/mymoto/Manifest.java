/*
 * Declares the name of the app's custom map-receive permission as a constant.
 */
package com.ixlevio.mymoto;

public final class Manifest { 
	public static final class permission {
    	public static final java.lang.String MAPS_RECEIVE = "com.ixlevio.mymoto.permission.MAPS_RECEIVE";
    }
}
