package com.oblerio.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 定位图层: the device's own position (GPS, else network) as a dot, kept up to date from the
 * LocationManager while enabled.
 */
public class MyLocationOverlay extends Overlay implements LocationListener
{
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location lastFix = null;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		this.context = context;
		this.mapView = mapView;
	}

	public boolean enableMyLocation()
	{
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean locationEnabled = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER })
		{
			try
			{
				lm.requestLocationUpdates(provider, 5000, 0, this);
				if (lastFix == null)
					lastFix = lm.getLastKnownLocation(provider);
				locationEnabled = true;
			}
			catch (RuntimeException e)
			{
				// provider absent or no location permission
			}
		}
		return locationEnabled;
	}

	public void disableMyLocation()
	{
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	/** No compass is drawn: enabling and disabling it change nothing. */
	public boolean enableCompass()
	{
		return true;
	}

	public void disableCompass()
	{
	}

	/** The last position, or null. */
	public GeoPoint getMyLocation()
	{
		return lastFix == null ? null
				: new GeoPoint((int) (lastFix.getLatitude() * 1E6), (int) (lastFix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		GeoPoint p = getMyLocation();
		if (shadow || p == null)
			return;
		Point pt = mapView.getProjection().toPixels(p, null);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(pt.x, pt.y, 9, paint);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(pt.x, pt.y, 6, paint);
	}

	public void onLocationChanged(Location location)
	{
		lastFix = location;
		mapView.postInvalidate();
		for (int i = 0; i < mapView.getChildCount(); i++)
			mapView.getChildAt(i).postInvalidate();
	}

	public void onProviderDisabled(String provider)
	{
	}

	public void onProviderEnabled(String provider)
	{
	}

	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
