package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 地图叠加层: drawn over the map by MapTileView, asked in turn (last added first) about taps,
 * touches, keys and trackball events. Every handler here declines the event.
 */
public abstract class Overlay
{
	/**
	 * @param shadow 为真时绘制阴影层
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
	}

	/**
	 * Animated form; draws once and asks for no further frame.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when)
	{
		draw(canvas, mapView, shadow);
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView)
	{
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event, MapView mapView)
	{
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event, MapView mapView)
	{
		return false;
	}

	public boolean onTrackballEvent(MotionEvent event, MapView mapView)
	{
		return false;
	}
}
