package com.oblerio.android.maps;

import android.graphics.Point;
import android.graphics.Rect;

public class MapModel
{
	static com.oblerio.android.maps.MapProjection projection = null;
	
	public int offsetX; // Pixel offset of the position inside its tile
	public int offsetY;
	public int tileX; // Tile containing the position.
	public int tileY;
	public int centerX;
	public int centerY;
	public Rect bounds;         // Pixel bounds map will be drawn in.
	public TileCell cells[] = null;
	public int cellCount = 0;

	public double lon; // longitude
	public double lat; // latitude
	public int zoom;



	public boolean setPosition (double longitude, double latitude, int zoomLevel) {
	    if (longitude > 180.0)
	      longitude = 180.0;
	    else if (longitude < -180.0)
	    	longitude = -180.0;

	    if (latitude > 90.0)
	      latitude = 90.0;
	    if (latitude < -90.0)
	      latitude = -90.0;

	    if (zoomLevel < 0)
	      zoomLevel = 0;
	    else if (zoomLevel > 9)
	      zoomLevel = 9;

	    double offx[] = new double[2];

	    lon = longitude;
	    lat = latitude;
	    zoom = zoomLevel;

	    int tile[] = new int[2];
	    MapGeometry.toTileCoordinate(longitude, latitude, zoom, tile, offx);
	    tileX = tile[0];
	    tileY = tile[1];

	    offsetX = (int) (offx[0] * 256);
	    offsetY = (int) (offx[1] * 256);

	    if (cells != null) {
	      // Rebuild pattern of cells required to fill bounds.
		  cellCount = fillCells(cells);
	    }

	    return true;
	  }

	public boolean getPosition (double[] pos)
	{
		pos[0] = this.lon;
		pos[1] = this.lat;
		return true;
	}
	void setBounds(Rect rect)
	{
		bounds = rect;
		// Size cells array to cover the bounds plus a margin of tiles.
		int requiredCellsX = ((rect.width() + 256) / 256) + 3;
		int requiredCellsY = ((rect.height() + 256) / 256) + 3;
	    int maxCells = requiredCellsX * requiredCellsY;
		cells = new TileCell[maxCells];
		if (cells != null)
			cellCount = fillCells(cells);
	}
	public int fillCells (TileCell[] cells)
	{
	    // Rebuild pattern of cells required to fill bounds.

	    int right = bounds.left + bounds.right;
	    right /= 2;
	    int bottom = bounds.bottom + bounds.top;
	    bottom /= 2;
	    centerX = right;
	    centerY = bottom;
	    
	    int padLeft = right - offsetX;
	    padLeft /= 256;
	    padLeft += 1;
	    int padRight = right + offsetX;
	    padRight /= 256;
	    padRight += 1;
	    int minTileX = tileX - padLeft;
	    int maxTileX = tileX + padRight;

	    int padTop = bottom - offsetY;
	    padTop /= 256;
	    padTop += 1;
	    int padBottom = bottom + offsetY;
	    padBottom /= 256;
	    padBottom += 1;
	    int minTileY = tileY - padTop;
	    int maxTileY = tileY + padBottom;

	    if (minTileX < 0)
	      minTileX = 0;

	    if (minTileY < 0)
	      minTileY = 0;

	    Point point = MapGeometry.makeFarPoint(zoom);
	    if (maxTileX > point.x) {
	      maxTileX = point.x;
	    }
	    if (maxTileY > point.y) {
	      maxTileY = point.y;
	    }
	    
	    long tx = minTileX;
	    long ty = minTileY;
	    int dest = 0;
	    while (tx <= maxTileX) {
	      ty = minTileY;
	      while (ty <= maxTileY) {
	    	if (cells == null)
	    		break;
	        if (dest >= cells.length)
	          break;  // Out of bounds.
	        if (cells[dest] == null)
	        	cells[dest] = new TileCell();
	        else
	          // Allocation is expensive... reuse cell if we can.
	        	cells[dest].reset();
	        
	        cells[dest].x = (int) tx;
	        cells[dest].y = (int) ty;
	        dest++;
	        ty++;
	      }
	      tx++;
	    }
	    return dest;
	 }

	boolean panFromCenter(int x, int y) {
		if (this.bounds == null)
		  return false;
		return pan(x - this.bounds.centerX(), y - this.bounds.centerY());
	}

	// Moves the position by the given distance in pixels.
	public boolean pan(int dx, int dy) {
		
		double resolution = MapGeometry.getResolutionCopy(zoom);
		double x[] = new double[1]; 
		double y[] = new double[1];
		MapGeometry.copyCoordinate(lon, lat, x, y);
		x[0] += dx * resolution;
	    y[0] += dy * resolution;
		double xr[] = new double[1];
		double yr[] = new double[1];
		MapGeometry.passCoordinate(x[0], y[0], xr, yr);
	    boolean ret = setPosition(xr[0], yr[0], zoom);
	    if (ret) {
	      this.lon = xr[0];
	      this.lat = yr[0];
	    }
	    return ret;
	}

	public boolean zoomAt(Point p, double []xy, int delta)
	{
	    toLatLng(p, xy);
	    
	    double dx = xy[0] - this.lon;
	    double dy = xy[1] - this.lat;

	    float s = 1.0f * delta;
	    if (delta == 1)
	    	s *=0.5;
	    else
	    	s *=2;

	    xy[0] -= dx * s;
	    xy[1] -= dy * s;
	    return true;
	    
	}



	// In: longitude and latitude
	// Out: projects passed point to screen pixel coordinate, null when out of range;
	public Point toPoint(double longitude, double latitude) {
	    Point r = new Point();
	    if (longitude > 180.0 || longitude < -180.0 || latitude > 90.0 || latitude < -90.0)
	    	return null;
	    if (projection != null){
	        r = projection.toPixel(longitude, latitude);
	    }
	    return r;
	  }

	// In: Point with pixel coordinates relative to map boundaries;
	public boolean toLatLng(Point point, double[] xy) {
	    if (bounds == null || projection == null)
	    	return false;
	    boolean ret =  projection.fromPixel(point, xy);
	    return ret;
	  }

	public boolean setZoom (int z) {
	    boolean ok = false;
	    if (z < 3 || z > 9)
	      return ok;

	    this.setPosition(this.lon, this.lat, z);
	    ok = true;
	    return ok;
	  }
	public final int getZoom()
	{
		return zoom;
	}
};
