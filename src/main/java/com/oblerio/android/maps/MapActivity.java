package com.oblerio.android.maps;

import android.app.Activity;
import android.os.Bundle;

/**
 * 显示地图的Activity的基类. A MapView inflated in it registers itself here; the map settings
 * (MapSettings) are in force from onCreate on, so the view finds its saved zoom and its tile
 * server.
 */
public class MapActivity extends Activity
{
	private MapView mapView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		MapSettings.setActivity(this);
		super.onCreate(savedInstanceState);
	}

	void registerMapView(MapView view)
	{
		mapView = view;
		String url = MapSettings.loadTileServer();
		if (url != null)
			view.SetMapServerUrl(url);
	}

	@Override
	protected void onDestroy()
	{
		if (mapView != null)
		{
			mapView.release();
			mapView = null;
		}
		super.onDestroy();
	}
}
