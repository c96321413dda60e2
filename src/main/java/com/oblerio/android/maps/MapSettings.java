/*
 * Reads the saved map center, scale and tile server override from the private "settings"
 * preferences of a shared activity. setActivity must be called first; until then the loaders
 * return 0 or null.
 */
package com.oblerio.android.maps;

import android.content.SharedPreferences;
import android.util.Log;

public class MapSettings {
	private static MapActivity activity = null;
	
	public static void setActivity(MapActivity a){
		activity = a;
	}
	
	/**
	 * center needs at least two elements. Returns the saved scale, which defaults to 6, or returns
	 * 0 without touching center when the activity or the array is missing.
	 */
	public static int loadMapCenter(double[] center){
		SharedPreferences settings;
		String dx, dy;
		int iScale = 0;

		if(activity == null || center == null)
			return iScale;
		
		settings = activity.getSharedPreferences("settings",
				activity.MODE_PRIVATE);
		dx = settings.getString("mapcenterx", "114.061600");		
		Log.i("e511map", "GetMapCenter dx = " + dx);
		// The text is parsed through Float, so it loses any precision beyond a float before it is
		// widened to double.
		center[0] = Float.valueOf(dx).doubleValue();
		dy = settings.getString("mapcentery", "22.546400");
		Log.i("e511map", "GetMapCenter dy = " + dy);
		center[1] = Float.valueOf(dy).doubleValue();
		iScale = settings.getInt("mapscale", 6);
		Log.i("e511map", "GetMapCenter iScale = " + iScale);
		
		return iScale;
	}

	/**
	 * The tile server that takes the place of the tile hosts (setting "tileserver", e.g.
	 * http://127.0.0.1:8080), or null to keep the hosts as coded.
	 */
	public static String loadTileServer(){
		if(activity == null)
			return null;
		String s = activity.getSharedPreferences("settings", activity.MODE_PRIVATE).getString("tileserver", "");
		return s.length() > 0 ? s : null;
	}
}
