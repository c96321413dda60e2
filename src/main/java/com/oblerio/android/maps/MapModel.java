/*
 * Keeps a map view's centre position, zoom level and pixel viewport, and works out the grid of
 * tile cells needed to cover that viewport. setViewport stores the bounds and sizes the cell
 * array; setCenter clamps and stores the position, finds the centre tile and the pixel offset
 * inside it, then refills the cells. moveBy, setPixelCenter and touchAt turn pixel movements into
 * a new centre through setCenter. Conversions between screen and geographic coordinates go through
 * the static projection when one is set.
 */
package com.oblerio.android.maps;

import android.graphics.Point;
import android.graphics.Rect;

public class MapModel
{
	/**
	 * Shared by every instance. While it is null, coordToPixels returns a Point at (0,0) and
	 * toLatLng returns false.
	 */
	static com.oblerio.android.maps.MapProjection projection = null;
	static com.oblerio.maps.MapRenderer renderer = null;
	
	public int tileOffsetX; // Pixel offset of the position inside its tile
	public int tileOffsetY;
	public int centerTileX; // Tile containing the position.
	public int centerTileY;
	public int screenCenterX;
	public int screenCenterY;
	public Rect bounds;         // Pixel bounds map will be drawn in.
	public MapItem items[] = null;
	public int itemCount = 0;
	public MapItem tiles[] = null; // tiles whose data is held (none in this version)
	public int tileCount = 0;

	public double longitude; // longitude
	public double latitude; // latitude
	public int zoomLevel;
	public double zoomCenterLon; // centre to zoom about
	public double zoomCenterLat;



	public boolean setCenter (double longitude, double latitude, int zoomLevel) {
	    // Out-of-range values are clamped rather than rejected, so this method always returns
	    // true.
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

	    this.longitude = longitude;
	    this.latitude = latitude;
	    this.zoomLevel = zoomLevel;

	    int tile[] = new int[2];
	    MapGeometry.toTileCoordinate(longitude, latitude, this.zoomLevel, tile, offx);
	    centerTileX = tile[0];
	    centerTileY = tile[1];

	    // The fractional offset is scaled by the 256-pixel tile size, e.g. 0.25 becomes 64 pixels.
	    tileOffsetX = (int) (offx[0] * 256);
	    tileOffsetY = (int) (offx[1] * 256);

	    // items stays null until setViewport runs, and that method sets bounds first, so fillCells
	    // is never reached from here with null bounds.
	    if (items != null) {
	      // Rebuild pattern of cells required to fill bounds.
		  itemCount = fillCells(items);
	    }

	    return true;
	  }

	public boolean getCenter (double[] pos)
	{
		pos[0] = this.longitude;
		pos[1] = this.latitude;
		return true;
	}
	void setViewport(Rect rect)
	{
		bounds = rect;
		// Size cells array to cover the bounds plus a margin of tiles.
		int requiredCellsX = ((rect.width() + 256) / 256) + 3;
		int requiredCellsY = ((rect.height() + 256) / 256) + 3;
	    int maxCells = requiredCellsX * requiredCellsY;
		items = new MapItem[maxCells];
		if (items != null)
			itemCount = fillCells(items);
	}
	public int fillCells (MapItem[] cells)
	{
	    // Rebuild pattern of cells required to fill bounds.

	    int right = bounds.left + bounds.right;
	    right /= 2;
	    int bottom = bounds.bottom + bounds.top;
	    bottom /= 2;
	    screenCenterX = right;
	    screenCenterY = bottom;
	    
	    // Example: centre x 300, offset 128 and centre tile 10 give padLeft (172/256)+1 = 1 and
	    // padRight (428/256)+1 = 2, so the columns run from 9 to 12.
	    int padLeft = right - tileOffsetX;
	    padLeft /= 256;
	    padLeft += 1;
	    int padRight = right + tileOffsetX;
	    padRight /= 256;
	    padRight += 1;
	    int minTileX = centerTileX - padLeft;
	    int maxTileX = centerTileX + padRight;

	    int padTop = bottom - tileOffsetY;
	    padTop /= 256;
	    padTop += 1;
	    int padBottom = bottom + tileOffsetY;
	    padBottom /= 256;
	    padBottom += 1;
	    int minTileY = centerTileY - padTop;
	    int maxTileY = centerTileY + padBottom;

	    if (minTileX < 0)
	      minTileX = 0;

	    if (minTileY < 0)
	      minTileY = 0;

	    // The far point's x and y act as inclusive upper tile indices for this zoom.
	    Point point = MapGeometry.makeFarPoint(zoomLevel);
	    if (maxTileX > point.x) {
	      maxTileX = point.x;
	    }
	    if (maxTileY > point.y) {
	      maxTileY = point.y;
	    }
	    
	    long tx = minTileX;
	    long ty = minTileY;
	    int dest = 0;
	    // Cells are filled column by column, with y inner. Filling stops when the array is full,
	    // so the count returned can be smaller than the grid.
	    while (tx <= maxTileX) {
	      ty = minTileY;
	      while (ty <= maxTileY) {
	    	if (cells == null)
	    		break;
	        if (dest >= cells.length)
	          break;  // Out of bounds.
	        // Existing cells are reset and reused, so the array keeps its objects across refills.
	        if (cells[dest] == null)
	        	cells[dest] = new MapItem();
	        else
	          // Allocation is expensive... reuse cell if we can.
	        	cells[dest].reset();
	        
	        cells[dest].tileX = (int) tx;
	        cells[dest].tileY = (int) ty;
	        dest++;
	        ty++;
	      }
	      tx++;
	    }
	    return dest;
	 }

	boolean setPixelCenter(int x, int y) {
		if (this.bounds == null)
		  return false;
		// The sign is flipped for y because screen y grows downward, so a touch above the centre
		// gives a positive dy.
		return moveBy(x - this.bounds.centerX(), this.bounds.centerY() - y);
	}

	boolean touchAt(int x, int y) {
		return setPixelCenter(x, y);
	}

	// Moves the position by the given distance in pixels.
	public boolean moveBy(int dx, int dy) {
		
		// The pixel distance times the resolution at the current zoom is added to the coordinate
		// pair from copyCoordinate. passCoordinate converts the result back for setCenter.
		double resolution = MapGeometry.getResolution(zoomLevel);
		double x[] = new double[1]; 
		double y[] = new double[1];
		MapGeometry.copyCoordinate(longitude, latitude, x, y);
		x[0] += dx * resolution;
	    y[0] += dy * resolution;
		double xr[] = new double[1];
		double yr[] = new double[1];
		MapGeometry.passCoordinate(x[0], y[0], xr, yr);
	    boolean ret = setCenter(xr[0], yr[0], zoomLevel);
	    if (ret) {
	      this.longitude = xr[0];
	      this.latitude = yr[0];
	    }
	    return ret;
	}

	public boolean pixelsToCoord(Point p, double []xy, int delta)
	{
	    return screenToGeo(p, xy, delta);
	}

	public boolean screenToGeo(Point p, double []xy, int delta)
	{
	    // The result of toLatLng is ignored, so xy is scaled even when no conversion happened.
	    toLatLng(p, xy);
	    
	    double dx = xy[0] - this.longitude;
	    double dy = xy[1] - this.latitude;

	    // The point is moved relative to the centre by the factor s. Delta 1 gives s = 0.5, which
	    // pulls it halfway toward the centre. Delta 2 gives s = 4, and delta 0 leaves it
	    // unchanged.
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
	public Point coordToPixels(double longitude, double latitude) {
	    Point r = new Point();
	    // The range check runs before the projection is consulted, so invalid input returns null
	    // even when there is no projection.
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
	    return projection.fromPixel(point, xy);
	  }

	public boolean setZoom (int z) {
	    boolean ok = false;
	    // The accepted zoom range here is 3 to 9, narrower than the 0 to 9 that setCenter clamps
	    // to.
	    if (z < 3 || z > 9)
	      return ok;

	    this.setCenter(this.longitude, this.latitude, z);
	    ok = true;
	    return ok;
	  }
	public final int getZoom()
	{
		return zoomLevel;
	}

	public int getCurrentZoom()
	{
		return zoomLevel;
	}
};
