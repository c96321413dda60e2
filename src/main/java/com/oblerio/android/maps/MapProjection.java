package com.oblerio.android.maps;

import android.graphics.Point;

/**
 * The projection of a map view: the view's model centre sits at the model's screen centre and one
 * pixel spans the resolution of the model's zoom level in both axes (y grows downward). Each new
 * instance becomes the one the model uses (MapModel.projection).
 */
public class MapProjection implements Projection
{
	private MapView mapView;

	public MapProjection(MapView view)
	{
		mapView = view;
		MapModel.projection = this;
	}

	private MapModel model()
	{
		return mapView.getModel();
	}

	/** Screen pixel of a position. */
	Point toPixel(double lon, double lat)
	{
		MapModel m = model();
		double res = MapGeometry.getResolution(m.zoomLevel);
		Point p = new Point();
		if (res == 0)
			return p;
		p.x = m.screenCenterX + (int) Math.round((lon - m.longitude) / res);
		p.y = m.screenCenterY - (int) Math.round((lat - m.latitude) / res);
		return p;
	}

	/** Position of a screen pixel into xy {lon, lat}; false when the zoom has no resolution. */
	boolean fromPixel(Point point, double[] xy)
	{
		MapModel m = model();
		double res = MapGeometry.getResolution(m.zoomLevel);
		if (res == 0)
			return false;
		xy[0] = m.longitude + (point.x - m.screenCenterX) * res;
		xy[1] = m.latitude - (point.y - m.screenCenterY) * res;
		return true;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		double[] xy = new double[2];
		fromPixel(new Point(x, y), xy);
		return new GeoPoint((int) (xy[1] * 1E6), (int) (xy[0] * 1E6));
	}

	public Point toPixels(GeoPoint in, Point out)
	{
		Point p = toPixel(in.getLongitudeE6() / 1E6, in.getLatitudeE6() / 1E6);
		if (out == null)
			return p;
		out.set(p.x, p.y);
		return out;
	}
}
