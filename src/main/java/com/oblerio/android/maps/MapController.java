package com.oblerio.android.maps;

/**
 * 地图控制器: moves and zooms its map view.
 */
public class MapController
{
	private MapView mapView;

	public MapController(MapView view)
	{
		mapView = view;
	}

	/**
	 * 设置地图中心点
	 */
	public void setCenter(GeoPoint point)
	{
		mapView.setMapCenter(point);
	}

	/**
	 * 设置缩放等级,限制在1到9之间
	 */
	public void setZoom(int zoomLevel)
	{
		mapView.setZoomLevel(zoomLevel);
	}

	/**
	 * 以动画方式将该点移至屏幕中心
	 */
	public void animateTo(GeoPoint point)
	{
		mapView.animateToPoint(point, null, null);
	}
}
