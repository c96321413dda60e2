package com.oblerio.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblerio.android.maps.MapGeometry;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.TileManager;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the native map renderer (com.oblerio.maps.MapRenderer, a JNI library that can't
 * be had). It draws the raster tiles TileManager supplies (type 2, the tiling of MapGeometry:
 * origin (-400, 400), 256-pixel tiles, the level's resolution in degrees per pixel) around its
 * centre, queues the missing ones for download and redraws the map view when one arrives. It has
 * no vector data, so there are no separate labels. setSource names the tile server
 * (TileManager.setTileServer).
 */
public class MapRenderer {
	private final MapView mapView;
	private TileManager tiles;
	private double lon;
	private double lat;
	private int level; // the model's zoom level; the renderer's zoom is 9 more
	private final Paint paint = new Paint();
	private final Set<String> queued = new HashSet<String>();
	private final Map<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > 32;
		}
	};

	public MapRenderer(Context ctx, MapView view) {
		mapView = view;
	}

	public void setSource(String url) {
		TileManager.setTileServer(url);
	}

	public void init(Context ctx, int w, int h) {
		// a downloaded tile (message 51) redraws the map view and its children
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 51) {
					mapView.postInvalidate();
					for (int i = 0; i < mapView.getChildCount(); i++)
						mapView.getChildAt(i).postInvalidate();
				}
			}
		};
		tiles = new TileManager(ctx, handler);
	}

	public void resize(int w, int h) {
		// the canvas passed to drawMap gives the size
	}

	public boolean setCenter(float lon, float lat) {
		this.lon = lon;
		this.lat = lat;
		return true;
	}

	public void setZoom(int zoom) {
		level = zoom - 9;
	}

	/** Moves the centre by dx, dy pixels (x east, y north), as MapModel.moveBy does. */
	public void moveBy(int dx, int dy) {
		double res = MapGeometry.getResolution(level);
		lon += dx * res;
		lat += dy * res;
	}

	public void drawMap(Canvas canvas) {
		if (tiles == null || MapGeometry.getResolution(level) == 0)
			return;
		int[] t = new int[2];
		double[] off = new double[2];
		MapGeometry.toTileCoordinate(lon, lat, level, t, off);
		int w = canvas.getWidth(), h = canvas.getHeight();
		// screen position of the centre tile's top left corner
		int left = w / 2 - (int) (off[0] * 256);
		int top = h / 2 - (int) (off[1] * 256);
		for (int tx = t[0] - (left + 255) / 256; left + (tx - t[0]) * 256 < w; tx++) {
			for (int ty = t[1] - (top + 255) / 256; top + (ty - t[1]) * 256 < h; ty++)
				drawTile(canvas, tx, ty, left + (tx - t[0]) * 256, top + (ty - t[1]) * 256);
		}
	}

	private void drawTile(Canvas canvas, int x, int y, int left, int top) {
		if (x < 0 || y < 0)
			return;
		String path = TileManager.getTilePath(x, y, level, 2);
		if (!new File(path).exists()) {
			if (queued.add(path))
				tiles.getTile(2, x, y, level);
			return;
		}
		Bitmap bmp = bitmaps.get(path);
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(path); // null for a "no resource" placeholder
			if (bmp == null)
				return;
			bitmaps.put(path, bmp);
		}
		canvas.drawBitmap(bmp, left, top, paint);
	}

	public void drawLabels(Canvas canvas) {
		// the raster tiles carry their labels
	}

	/** Screen pixels {x, y, ...} of positions {lon, lat, ...} on a canvas of the view's size. */
	public void toScreenPoints(float[] lonlat, int[] xy) {
		double res = MapGeometry.getResolution(level);
		if (res == 0)
			return;
		for (int i = 0; i + 1 < lonlat.length && i + 1 < xy.length; i += 2) {
			xy[i] = mapView.getWidth() / 2 + (int) Math.round((lonlat[i] - lon) / res);
			xy[i + 1] = mapView.getHeight() / 2 - (int) Math.round((lonlat[i + 1] - lat) / res);
		}
	}
}
