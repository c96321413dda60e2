package com.oblerio.maps;

import bpower.mobile.lib.PublicTools;

/**
 * Stand-in for the map library's native helpers (com.oblerio.maps.AndroidJni, a JNI library that
 * can't be had): the WGS-84 to GCJ-02 conversion, done by the app's own PublicTools.Wgs2Mars.
 */
public class AndroidJni {
	/** wgs {lat, lng, height} to out {lng, lat} in GCJ-02. */
	public static void Wcg(double[] wgs, double[] out) {
		String[] ll = PublicTools.Wgs2Mars(String.valueOf(wgs[1]), String.valueOf(wgs[0]));
		out[0] = Double.parseDouble(ll[0]);
		out[1] = Double.parseDouble(ll[1]);
	}
}
