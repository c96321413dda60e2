/*
 * Passes latitude, longitude and a zero third value to AndroidJni.Wcg, then returns its first two
 * outputs in xr and yr; always returns 1.
 */
package com.oblerio.android.maps;

import android.content.Context;

import com.oblerio.maps.AndroidJni;

public class MapEnvironment
{

	
	public static int toWcg(double lat, double lng, double[] xr, double[] yr)
	{
		double []wgs = new double[3];
		double []fp = new double[3];
		
		wgs[0] = lat;
		wgs[1] = lng;
		
		wgs[2] = 0.0F;
		AndroidJni.Wcg(wgs, fp);
		xr[0] = fp[0];
		yr[0] = fp[1];
		return 1;
	}
	
	static void init(Context ctx)
	{
		
	}
}
