package com.oblerio.android.maps;

import android.graphics.Point;

/**
 * 屏幕坐标与经纬度之间的坐标变换
 */
public interface Projection
{
	/**
	 * @param x 屏幕点x坐标
	 * @param y 屏幕点y坐标
	 * @return 该点的经纬度
	 */
	GeoPoint fromPixels(int x, int y);

	/**
	 * @param in 经纬度
	 * @param out 存放结果的点,为null时新建
	 * @return 屏幕坐标, never null
	 */
	Point toPixels(GeoPoint in, Point out);
}
