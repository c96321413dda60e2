/*
 * Renders the map into an offscreen buffer sized in density-independent pixels and animates
 * panning and zooming by moving or scaling that buffer, then draws overlays on top. Touch input
 * goes through handleTouch: overlays get the first chance, then one-finger drags set panX/panY in
 * PAN_MODE and two-finger pinches set zoomScale in ZOOM_MODE. When the finger lifts, the shift or
 * zoom is written to mapView.model and to the shared static MapRenderer. Programmatic zoom and pan
 * run on Timers whose tasks post messages to one Handler, which steps zoomScale or panStep on the
 * UI thread and commits the result when the animation ends. In idle mode onDraw re-renders the
 * buffer from the renderer or from satellite tiles, which are loaded through a ten-entry LRU
 * cache.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.oblerio.maps.MapRenderer;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapTileView extends View
{
	private Context context = null;
	private MapView mapView = null;
	private Paint paint = null;
	/**
	 * Offscreen map image sized as the view size divided by density; onDraw scales it up by
	 * density, and pan and zoom modes draw it shifted or scaled instead of repainting it.
	 */
	private Bitmap buffer = null;
	/**
	 * Background tile repeated to fill areas that the shifted or scaled buffer leaves uncovered;
	 * drawTiled and drawScaledTiles do nothing while it is null.
	 */
	private Bitmap blackTile = null;
	/**
	 * Returned by loadTile for tile files that contain the "no resource" marker text.
	 */
	private Bitmap noDataTile = null;
	private TileManager tileProvider = null;
	private Canvas bufferCanvas = null;

	private List<Overlay> overlays = new ArrayList<Overlay>();
	private GestureDetector gestureDetector = null;

    /**
     * Interaction state read by onDraw: IDLE re-renders the buffer, PAN draws it offset by
     * panX/panY, ZOOM_MODE scales it about the buffer center and ZOOM_TO_POINT about
     * centerX/centerY.
     */
    protected static final int IDLE_MODE = 0;
    protected static final int PAN_MODE = 1;
    protected static final int ZOOM_MODE = 2;
    protected static final int ZOOM_TO_POINT = 3;
    protected int mode = IDLE_MODE;
    
    /**
     * Current drag or pan-animation offset of the buffer in buffer pixels; it is reset to zero
     * once the move is committed to the model.
     */
    protected int panX = 0;
    protected int panY = 0;
    private float touchDownX = 0;
    private float touchDownY = 0;
    
    /**
     * Start of a programmatic pan in microdegrees (longitude, latitude), set by setTargetCenter;
     * targetX and targetY hold the end point in the same units.
     */
    private int[] targetCoords;
	private int targetX = 0;
	private int targetY = 0;

	/**
	 * Fixed point of ZOOM_TO_POINT in buffer pixels; during a pan animation it holds the start
	 * point's pixel instead, and setPanProgress measures offsets from it.
	 */
	public int centerX = 0;
	public int centerY = 0;

	public boolean zoomIn = true;
	public boolean centerOnTarget = false;
	public boolean pendingRefresh = false;
	
	/**
	 * Zoom animation task and the timer that runs it every 50 ms; the task only posts messages,
	 * and every state change happens in the handler.
	 */
	private TimerTask zoomTask;
	private Timer animTimer = new Timer();
	private Handler handler;
	private int animFrame;
	
	/**
	 * Pan animation task, run every 30 ms, and the step counter from 0 to 10 that the handler
	 * advances.
	 */
	private TimerTask panTask;
	private Timer panTimer = new Timer();
	private int panStep;
	
	private int pointerCount = 0;
	private PointF[] pinchPoints;
	private double pinchStartDistance = 0;
	/**
	 * Scale factor for zoom drawing, where 1 means unscaled; pinches set it to the ratio of finger
	 * distances, and animations step it toward 2 or 0.5.
	 */
	protected float zoomScale = 0;
	private int targetZoom = 1;
	protected boolean pinching = false;
	private boolean autoFollow = false;
	private boolean showTiles = true;
	protected boolean forceDraw = false;
	/**
	 * Screen pixels per buffer pixel, taken from mapView.getScale; every touch coordinate is
	 * divided by it and every buffer draw is multiplied by it.
	 */
	private float density = 1.0f;
	
	private Canvas overlayCanvas = null;
	//是否为卫星图象
	boolean satellite = false;
	/**
	 * Layer that tileDrawer paints into; it is only repainted after refresh or resetTileStates
	 * clears tileDrawer.upToDate.
	 */
	private Bitmap overlayBitmap;
	Bounds tileDrawer;
	ServerConfig tileDownloader;

	private String tileSource = null;
	/**
	 * Static, so one renderer is shared by every instance and survives size changes; onSizeChanged
	 * creates it on the first layout.
	 */
	public static MapRenderer mapRenderer = null;
	
	public MapTileView(Context context, MapView view)
	{
		super(context);
		this.context = context;
		mapView = view;
		density = mapView.getScale();
		paint = new Paint();
		// Ten slots, matching the fixed last index 9 that loadTile evicts.
		tileCache = new TileEntry[10];
		pinchPoints = new PointF[2];
		pinchPoints[0] = new PointF();
		pinchPoints[1] = new PointF();
		pointerCount = 0;
		initHandler();
		
		tileDrawer = new Bounds(context);
		tileDrawer.init(context);
		// The tile manager receives the same handler that runs the animation steps.
		tileProvider = new TileManager(context, handler);
		// A missing asset only leaves its bitmap null, and drawing then skips the background tiles
		// or the no-data fallback.
		try {
			AssetManager assets = this.context.getAssets();
			InputStream ims = assets.open("blackmap.png");
			if(ims != null) {			
				blackTile = BitmapFactory.decodeStream(ims);
				ims.close();
			}
			InputStream ims2 = assets.open("nodata.png");
			if(ims2 != null) {			
				noDataTile = BitmapFactory.decodeStream(ims2);
				ims2.close();
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}	
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener(){
			@Override
			public boolean onDoubleTap(MotionEvent e){
				boolean ret = false;
				if(mapView.isDoubleTapEnable()){
					// Converts the tap from screen pixels to buffer pixels so it matches the
					// model's space before it is turned into a longitude/latitude center.
					int x = (int)(e.getX() / density);
					int y = (int)(e.getY() / density);
					centerX = x;
					centerY = y;
					Point geoPoint = new Point();
					geoPoint.set(centerX, centerY);
					double[] coord = new double[2];
					mapView.model.pixelsToCoord(geoPoint, coord, 1);
					mapView.model.longitude = coord[0];
					mapView.model.latitude = coord[1];
					// Starts a ZOOM_TO_POINT animation around the tapped point stored in
					// centerX/centerY.
					zoomIn(true);
					ret = super.onDoubleTap(e);
				}
				return ret;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e){
				// 如果设置了OverlayList且不为空，则调用OverlayList中的相关函数
				if (overlays != null && overlays.size() != 0)
				{
					final int size = overlays.size();
					GeoPoint geoPoint = mapView.getProjection().fromPixels((int)e.getX(), (int)e.getY());
					// Walks the overlays from last to first so the topmost gets the tap; the first
					// one that handles it ends the search.
					for (int i = size - 1; i >= 0; i--)
					{
						Overlay overlay = overlays.get(i);
						if (overlay.onTap(geoPoint, mapView))
						{
							refresh();
							return true;
						}
					}
					refresh();
				}
				else
					return false;
				// A tap that no overlay handles still triggers a refresh but returns false, so the
				// gesture is not consumed.
				return false;
			}
		});	
	}
	
	/**
	 * Frees every bitmap and stops the satellite downloader and drawer; afterwards tileCache is
	 * null, so no tile loading may follow.
	 */
	protected void release(){
		if(buffer != null){
			buffer.recycle();
			buffer = null;
		}
		if(blackTile != null){
			blackTile.recycle();
			blackTile = null;
		}
		if(noDataTile != null){
			noDataTile.recycle();
			noDataTile = null;
		}
		if(tileCache != null){
			for(int i = 0; i < tileCache.length; ++i){
				if(tileCache[i] != null && tileCache[i].bitmap != null){
					tileCache[i].bitmap.recycle();
					tileCache[i].bitmap = null;
				}
			}
			tileCache = null;
		}
		overlayCanvas = null;
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		if(tileDownloader != null) {
			tileDownloader.stop();
			tileDownloader = null;
		}
		if(tileDrawer != null) {
			tileDrawer.release();
			tileDrawer = null;
		}
	}
	
	/**
	 * The name is kept so onSizeChanged can apply it if the shared renderer does not exist yet.
	 */
	protected void setTileSource(String name) {		
		tileSource = name;
		if(mapRenderer != null) {
			mapRenderer.setSource(name);
		}
	}
	
	public void setSatellite(boolean mode) {	
		if(satellite != mode) {
			satellite = mode;
			if(satellite) {
				if(tileDrawer == null) return;
				tileDrawer.setZoom(mapView.model.getZoom());
				// Each switch-on creates a new downloader bound to this view's handler; message 30
				// in the handler copies its result into tileDrawer.
				tileDownloader = new ServerConfig(this.handler);
				tileDownloader.start();
			}
			else {
				// Switching off drops the downloader and marks every tile and the overlay layer
				// for redraw.
				tileDownloader.stop();
				tileDownloader = null;
				resetTileStates();
			}
			postInvalidate();
		}
	}
	
	public boolean isSatelliteMode() {
		return satellite;
	}
	
	/**
	 * Reallocates the buffer and overlay layer at the new size in buffer pixels; for example
	 * 720x1280 at density 2 gives 360x640. The renderer is created on the first call and only
	 * resized on later calls.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		if (buffer != null) {
			buffer.recycle();
			buffer = null;
		}
		buffer = Bitmap.createBitmap((int) (w / density), (int) (h / density), Bitmap.Config.ARGB_8888);
		
		if(mapRenderer == null) {
			mapRenderer = new MapRenderer(context, mapView);
			if (tileSource != null) {
				mapRenderer.setSource(tileSource);
			}
			mapRenderer.init(context, (int)(w / density), (int)(h / density));
			// Pushes the model's zoom and center into the new renderer; the center arrives in
			// microdegrees and is divided by 1E6 to get degrees.
			int zoom = mapView.getModel().getZoom();
			moveToZoom(zoom);
			GeoPoint center = mapView.getMapCenter();
			mapRenderer.setCenter(center.getLongitudeE6() /1E6f, center.getLatitudeE6() /1E6f);
			mapView.getModel();
			// Publishes the renderer through a static field on MapModel so the model reaches the
			// same instance.
			MapModel.renderer = mapRenderer;
		}
		else{
			mapRenderer.resize((int)(w / density), (int)(h / density));
		}		
		
		bufferCanvas = new Canvas(buffer);
		// Fills the new buffer with the background tile until the next idle draw renders the map.
		drawTiled(bufferCanvas, 0, 0);
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		overlayBitmap = Bitmap.createBitmap(buffer.getWidth(), buffer.getHeight(), Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlayBitmap);
		Rect bounds = new Rect(0, 0, (int)(w / density), (int)(h / density));
		// The model's viewport is set in buffer pixels, not screen pixels.
		mapView.getModel().setViewport(bounds);
	}
	
	void clearOverlayBitmap() {
		// Clears to transparent (0) so only what tileDrawer paints covers the map.
		overlayBitmap.eraseColor(0); // clear bitmap 
	}
	
	/**
	 * Draws in one of three ways by mode, then draws overlays on top; pan and zoom modes only move
	 * or scale the existing buffer, while idle mode re-renders tiles into it.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		
		if(PAN_MODE == mode && buffer != null)
		{
			if(blackTile != null)
			{
				// Aligns the background grid with the pan so the tiles move with the map, and
				// pulls the remainder to zero or below so the first tile covers the edge. For
				// example, panX 300 with 256-wide tiles gives remainder 44, so drawing starts at
				// -212; panX -300 gives -44 and starts there.
				int minX = (panX % blackTile.getWidth()) > 0 ? (panX % blackTile.getWidth()) - blackTile.getWidth() : panX % blackTile.getWidth();
				int minY = (panY % blackTile.getHeight()) > 0 ? (panY % blackTile.getHeight()) - blackTile.getHeight(): panY % blackTile.getHeight();
				drawTiled(canvas, minX, minY);
			}
							
			// Buffer coordinates are density-independent, so at density 2 a pan of 10 moves the
			// image 20 screen pixels.
			if(density == 1.0f)
				canvas.drawBitmap(buffer, panX, panY, paint);
			else
			{
				Rect	dst = new Rect();
				Rect	src = new Rect(0,0,buffer.getWidth(),buffer.getHeight());
				
				dst.left = (int)(panX * density);
				dst.top = (int)(panY * density);
				dst.right = dst.left + (int)(buffer.getWidth() * density);
				dst.bottom = dst.top + (int)(buffer.getHeight() * density);
				
				canvas.drawBitmap(buffer, src, dst, paint);
			}
		}
		else if((ZOOM_MODE == mode || ZOOM_TO_POINT == mode) && buffer != null){
			if(ZOOM_MODE == mode)
				drawScaledTiles(canvas, buffer.getWidth() / 2, buffer.getHeight() / 2, zoomScale);
			else if(ZOOM_TO_POINT == mode)
				drawScaledTiles(canvas, centerX, centerY, zoomScale);
			drawZoomedBitmap(canvas, buffer);
		}
		else{
			if(bufferCanvas != null) {
				// In idle mode the buffer is re-rendered from the current model on each frame
				// before being scaled to screen size.
				drawMapTiles(bufferCanvas);
				if(density == 1.0f)
					canvas.drawBitmap(buffer, 0.0f, 0.0f, paint);
				else
				{
					Rect	dst = new Rect();
					Rect	src = new Rect(0,0,buffer.getWidth(),buffer.getHeight());
					
					dst.left = 0;
					dst.top = 0;
					dst.right = (int)(buffer.getWidth() * density);
					dst.bottom = (int)(buffer.getHeight() * density);
					
					canvas.drawBitmap(buffer, src, dst, paint);
				}
			}
		}
		drawOverlays(canvas);
		// Lets mapView position its child views after each frame.
		mapView.layoutChildren();
	}
	
	/**
	 * All animation timers post here so that steps run on the UI thread. msg.arg1 selects the
	 * case: 21 is a zoom frame, 22 a pan frame, 30 a satellite download result and 51 a plain
	 * redraw.
	 */
	private void initHandler() {
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.arg1)
				{
				case 21:
					if (zoomTask != null)
					{
						boolean ready = false;
						// Zooming in adds 1/3 per frame (1, 1.33, 1.67, 2.0) and zooming out
						// subtracts 1/6 (1, 0.83, 0.67, 0.5), so after three steps the next
						// message commits the zoom.
						if (animFrame >= 3 || (zoomIn && (zoomScale >= 2)) || (!zoomIn && (zoomScale <= 0.5)))
							ready = true;

						if (ready)
						{
							boolean ret = zoomTask.cancel();
							Bitmap oldMap = buffer;

							// update buffer
							if (buffer != null)
							{
								// Bakes the final scaled image into the buffer over a fresh
								// background, so the next frame starts from the zoomed picture
								// while new tiles load.
								bufferCanvas = new Canvas(buffer);
								drawTiled(bufferCanvas, 0, 0);
								drawZoomedBitmap(bufferCanvas, oldMap);
							}
							// cancel returns false when the task has already stopped, and then
							// mode and zoomTask are left unchanged.
							if (ret)
							{
								animTimer.purge();
								zoomTask = null;
								mode = IDLE_MODE;
							}
							// Commits one zoom level, in the animation's direction, to the model
							// and the renderer.
							int newZoom = mapView.model.getZoom();
							if (zoomIn)
							{
								moveToZoom(newZoom + 1);
							}
							else
							{
								moveToZoom(newZoom - 1);
							}
							mapView.updateZoomControls();
							postInvalidate();
							break;
						}
						if (zoomTask != null)
						{
							if (zoomIn)
								zoomScale += 1 / 3.0f;
							else
								zoomScale -= 1 / 6.0f;
							animFrame++;
							postInvalidate();
						}
					}
					break;
				case 22:
					if (panTask != null)
					{
						// The animation runs ten ticks of 30 ms; steps 0 to 9 only shift the
						// buffer, and step 10 commits the target center.
						if (panStep >= 10)
						{
							if (panTask.cancel())
							{
								mapView.sendPendingCallback();
								mode = IDLE_MODE;
								panTimer.purge();
								panTask = null;
								// The offset is cleared before the model moves, because the next
								// idle draw renders the map at the new center.
								panX = 0;
								panY = 0;
								
								double[] coord = new double[2];
								drawTiled(bufferCanvas, 0, 0);								
								// With panStep at 10 this yields exactly targetX/targetY in
								// degrees.
								computeInterpolatedCoord(coord, panStep);
								int zoom = mapView.model.getZoom();
								mapView.model.setCenter(coord[0], coord[1], zoom);	
								if(mapRenderer != null) 
									mapRenderer.setCenter((float)coord[0], (float)coord[1]);
								refresh();
								panStep = 0;
							}
						}
						else
						{
							if (panTask != null)
							{
								setPanProgress(panStep);
								panStep++;
								postInvalidate();
							}
						}
					}
					break;
				case 30:	
					// Download results are applied only while satellite mode holds both the drawer
					// and the downloader.
					if (tileDrawer != null && tileDownloader != null) {
						tileDrawer.update(tileDownloader.result);
						postInvalidate();
					}
					break;
				case 51:	
					postInvalidate();
				break;
				}
			};
		};		
	}
	
	/**
	 * Marks each populated model tile as not drawn on either layer so the next draw reloads it;
	 * null slots are skipped.
	 */
	private void resetTiles(){
		MapItem[] tiles = mapView.model.items;
		int size = mapView.model.itemCount;
		for(int i = 0; i < size; ++i){
			if(tiles[i] != null){
				tiles[i].drawn = false;
				tiles[i].layerDrawn = false;
			}
		}
	}

	/**
	 * Covers the whole canvas with copies of the background tile starting at the given offset;
	 * callers keep the offset at or below zero so no edge is left blank.
	 */
	private void drawTiled(Canvas canvas, int offsetX, int offsetY){
		if(blackTile != null && canvas != null){
			int tileWidth = blackTile.getWidth();
			int tileHeight = blackTile.getHeight();
			int tx = offsetX;
			int ty = offsetY;
			int w = canvas.getWidth();
			int h = canvas.getHeight();
			while(tx < w){
				ty = offsetY;
				while(ty < h){
					canvas.drawBitmap(blackTile, tx, ty, paint);
					ty += tileHeight;
				}
				tx += tileWidth;
			}
		}
	}
	
	/**
	 * Draws the background grid as it would look scaled by zoomScale around the given center. The
	 * center comes in buffer pixels and is converted to screen pixels: center 180 at density 2
	 * becomes 360, and scale 1.5 on 256-pixel tiles gives 384-pixel tiles starting at 360 - 540 =
	 * -180.
	 */
	private void drawScaledTiles(Canvas canvas, int imgCenterX, int imgCenterY, float zoomScale) {
		if(blackTile != null && canvas != null){
			int tileWidth = blackTile.getWidth();
			int tileHeight = blackTile.getHeight();
			int w = (int)(canvas.getWidth() * density);
			int h = (int)(canvas.getHeight() * density);
			
			Rect	src = new Rect(0,0,tileWidth,tileHeight);
			Rect	dst = new Rect();
			
			imgCenterX = (int)(imgCenterX * density);
			imgCenterY = (int)(imgCenterY * density);
			
			int scaledTileWidth = (int) (tileWidth * zoomScale);
			int scaledTileHeight = (int) (tileHeight * zoomScale);

			// The remainder locates the grid line nearest the left edge; a positive result is
			// moved one tile left so the first tile reaches past the edge.
			int tx = (int) (imgCenterX - imgCenterX * zoomScale) % scaledTileWidth;
			int ty = (int) (imgCenterY - imgCenterY * zoomScale) % scaledTileHeight;

			if (tx > 0)
				tx = tx - scaledTileWidth;
			if (ty > 0)
				ty = ty - scaledTileHeight;
			
			dst.left = tx;	
			dst.right = tx+scaledTileWidth;
			while(dst.left < w){
				// The row start is recomputed for each column because the inner loop advances
				// dst.top.
				ty = (int) (imgCenterY - imgCenterY * zoomScale) % scaledTileHeight;
				if (ty > 0)
					ty = ty - scaledTileHeight;
				
				dst.top = ty;	
				dst.bottom = ty+scaledTileHeight;
				while(dst.top < h){
					canvas.drawBitmap(blackTile, src, dst, paint);
					dst.top += scaledTileHeight;	
					dst.bottom += scaledTileHeight;
				}
				
				dst.left += scaledTileWidth;	
				dst.right += scaledTileWidth;
			}
		}
	}

	private void drawMapTiles(Canvas canvas){
		MapItem[] tiles = mapView.model.items;
		int size = mapView.model.itemCount;
		Rect screen = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		Rect tile = new Rect();
		
		// Satellite mode draws downloaded tiles from the tile manager; otherwise the renderer
		// draws the map and its labels.
		if(mapView.isSatellite()){
			if(mapView.isPlaceNameShow()){}
			for(int i = 0; i < size; ++i){
				// Items are packed from the front, so the first null ends the list.
				if(tiles[i] == null){
					break;
				}
				TileManager.Tile t = tileProvider.getTile(1, tiles[i].tileX, tiles[i].tileY, mapView.model.zoomLevel);
				Point pos = new Point();
				// Screen position of the 256-pixel tile is its offset from the center tile, in
				// tiles, minus the center's offset within its tile. For example, screenCenterX
				// 180, one tile right of center and tileOffsetX 40 give 180 + 256 - 40 = 396.
				pos.x = mapView.model.screenCenterX + (tiles[i].tileX - mapView.model.centerTileX) * 256 - mapView.model.tileOffsetX;
				pos.y = mapView.model.screenCenterY + (tiles[i].tileY - mapView.model.centerTileY) * 256 - mapView.model.tileOffsetY;
				
				
				tile.left = pos.x;
				tile.right = pos.x + 256;
				tile.top = pos.y;
				tile.bottom = pos.y + 256;

				// Only tiles that touch the canvas, have state 2 and are not yet drawn are loaded,
				// so each tile is drawn once until its drawn flag is cleared.
				if(Rect.intersects(tile, screen)){					
					if(t != null && t.state == 2 && tiles[i].drawn != true){
						TileEntry entry = loadTile(t.path);
						if(entry != null && entry.bitmap != null){
							if(pos != entry.lastPosition){
								canvas.drawBitmap(entry.bitmap, pos.x, pos.y, paint);
								entry.lastPosition = pos;
								tiles[i].drawn = true;
								tiles[i].layerDrawn = false;
							}
						}
					}
				}
			}
			if(satellite){
				drawSatelliteOverlay(canvas);
			}
		}else{
			if(mapRenderer != null)
				mapRenderer.drawMap(canvas);
			// The satellite layer is drawn between the map and the labels, so the labels stay on
			// top.
			if(satellite){
				drawSatelliteOverlay(canvas);
			}
			if(mapRenderer != null)
				mapRenderer.drawLabels(canvas);
		}
	}
	
	/**
	 * Repaints the cached overlay layer only when tileDrawer is stale and a renderer exists, then
	 * composites the cached layer at the origin on every call.
	 */
	void drawSatelliteOverlay(Canvas canvas) {
		if (tileDrawer != null && !tileDrawer.upToDate && mapRenderer != null) {
			clearOverlayBitmap();
			tileDrawer.draw(overlayCanvas, mapView.model, paint);
			tileDrawer.upToDate = true;
		}
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
	}
	
	/**
	 * Clears layerDrawn on every model tile so drawTile repaints after the toggle; it expects the
	 * first itemCount items to be non-null.
	 */
	public void setShowTiles(boolean value){
		if(value != showTiles){
			showTiles = value;
			
			// Reset tile states
			MapItem[] tiles = mapView.model.items;
			int size = mapView.model.itemCount;
			for(int i = 0; i < size; ++i){
				tiles[i].layerDrawn = false;
			}
			refresh();
		}
	}
	
	/**
	 * Loads and draws one tile of the given layer zoom at the same position formula as
	 * drawMapTiles, then sets layerDrawn so later calls skip it until it is reset.
	 */
	private void drawTile(Canvas canvas, MapItem mapTile, int zoom){
		TileManager.Tile t = tileProvider.getTile(zoom, mapTile.tileX, mapTile.tileY, mapView.model.zoomLevel);
		if(t != null && t.state == 2){
			Point pos = new Point();
			pos.x = mapView.model.screenCenterX + (mapTile.tileX - mapView.model.centerTileX) * 256 - mapView.model.tileOffsetX;
			pos.y = mapView.model.screenCenterY + (mapTile.tileY - mapView.model.centerTileY) * 256 - mapView.model.tileOffsetY;

			if(!mapTile.layerDrawn){
				TileEntry entry = loadTile(t.path);
				if(entry != null && entry.bitmap != null){
					if(pos != entry.lastPosition){
						canvas.drawBitmap(entry.bitmap, pos.x, pos.y, paint);
						entry.lastPosition = pos;
						mapTile.layerDrawn = true;
					}
				}
			}
		}
	}
	
	/**
	 * Ten-slot LRU list with the most recently used entry at index 0 and the eviction candidate at
	 * index 9.
	 */
	private TileEntry[] tileCache;
	
	// 实现LRUTileCache
	class TileEntry
	{
		public Bitmap bitmap = null;
		/**
		 * Holds the file name only, without directories.
		 */
		public String key = new String();
		public Point lastPosition = new Point(-1, -1);
	}	
	
	/**
	 * Returns the cached entry for a tile file, decoding and caching it on a miss. The key is the
	 * name after the last '/', so files with the same name in different directories map to one
	 * key. A hit moves to index 0 and is returned; if decoding fails, the method returns an
	 * uncached no-data entry when the file holds the "no resource" marker, and null otherwise.
	 */
	private TileEntry loadTile(String fullPath){
		int length = fullPath.lastIndexOf('/');
		String path = fullPath.substring(length + 1);		
		for(int i = 0; i < tileCache.length; ++i){
			if(tileCache[i] != null && tileCache[i].key != null){
				if(path != null && tileCache[i].key.equals(path)){	// found in cache, move to front
					if(i != 0){
						moveCacheEntryToFront(i);
					}
					return tileCache[0];
				}
			}
		}
		// Not in cache, load it
		try{
			Bitmap bmp = BitmapFactory.decodeFile(fullPath);
			if(bmp != null){
				// Rotates slot 9, the least recently used, to the front so its old bitmap can be
				// recycled and the slot reused.
				moveCacheEntryToFront(9);
				if(tileCache[0] != null && tileCache[0].bitmap != null)
				{
					tileCache[0].bitmap.recycle();
					tileCache[0].bitmap = null;
				}
				tileCache[0] = new TileEntry();
				tileCache[0].bitmap = bmp;
				tileCache[0].key = path;
				return tileCache[0];
			}
		}catch(Exception err){
			err.printStackTrace();
		}		
		
		TileEntry ret = null;
		// The no-data entry is not cached and shares the noDataTile bitmap, so the cache never
		// recycles that bitmap.
		if(isNoResourceFile(fullPath))
		{
			if(noDataTile != null)
			{
				ret=new TileEntry();
				ret = new TileEntry();
				ret.bitmap = noDataTile;
				ret.key = path;
				Log.v("e511map","loadfalse="+fullPath);
			}
		}
		return ret;
	}
	
	/**
	 * Reads up to 64 chars from the start of the file with RandomAccessFile.readChar, two bytes
	 * each, and reports whether they contain the text "no resource". A short file stops at EOF,
	 * leaving the rest of the buffer as zero chars.
	 */
	private boolean isNoResourceFile(String path)
	{
		boolean	ret = false;
		File	file = new File(path);
		if(file.exists())
		{
			try 
			{
				RandomAccessFile	raf = new RandomAccessFile(path,"r");
				char[]	buff = new char[64];
				
				try 
				{
		        	for(int i = 0; i < buff.length; ++i)
		        		buff[i] = raf.readChar();
				} 
				catch (EOFException e) 
	        	{
					buff[buff.length-1] = 0;
				}
				raf.close();
				
				String	value = String.copyValueOf(buff);
				if(value.contains("no resource"))
					ret = true;
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Shifts slots 0 to entryPos-1 back by one and puts the entry at the front; for example,
	 * entryPos 3 turns A,B,C,D into D,A,B,C.
	 */
	private void moveCacheEntryToFront(int entryPos){		
		TileEntry tmp = tileCache[entryPos];
		for(int i = entryPos; i > 0; --i){
			tileCache[i] = tileCache[i-1];
		}
		tileCache[0] = tmp;
	}
	
	
	
	/**
	 * Draws location overlays first, each with a shadow pass and then a normal pass, and every
	 * other overlay afterwards so those sit on top.
	 */
	private void drawOverlays(Canvas canvas){
		final int size = overlays.size();
		for (int i = 0; i < size; i++){
			Overlay overlay = overlays.get(i);
			if(overlay instanceof MyLocationOverlay){
				// nanoTime times 1000 divided by 1e9 gives the clock in milliseconds, which is
				// passed as the draw time.
				long when = (System.nanoTime() * 1000)/ 1000000000L;
				overlay.draw(canvas, mapView, true, when);	//绘制阴影
				overlay.draw(canvas, mapView, false, when);
			}
		}
		for (int i = 0; i < size; i++)
		{
			Overlay overlay = overlays.get(i);
			if(!(overlay instanceof MyLocationOverlay))
			{
				// For performance, prevent drawing to buffers while in Zoom mode
				if(ZOOM_MODE != mode && ZOOM_TO_POINT != mode || buffer == null || forceDraw){
					overlay.draw(canvas, mapView, true);
					overlay.draw(canvas, mapView, false);
				}
			}
		}
	}
	
	
	/**
	 * Returns the live list, so callers add and remove overlays on it directly.
	 */
	public final List<Overlay> getOverlays()
	{
		return overlays;
	}
	
	/**
	 * Asks overlays from top to bottom first; otherwise one finger pans and two fingers pinch. The
	 * gesture detector sees every event that reaches the switch, and the method then always
	 * reports the event as consumed.
	 */
	public boolean handleTouch(MotionEvent me){
		// give priority to handling touches in the overlays
		final int size = overlays.size();
		for(int i = size - 1; i >= 0; --i){
			Overlay overlay = overlays.get(i);
			if(overlay.onTouchEvent(me, mapView)){
				return true;
			}
		}
		
		switch(me.getAction()){
			case MotionEvent.ACTION_DOWN:
				pointerCount = getPointerCount(me);
				if(pointerCount > 1){
					// Pinch zoom
					centerOnTarget = false;
					pinchPoints[0].x = getPointerX(0, me);
					pinchPoints[0].y = getPointerY(0, me);
					pinchPoints[1].x = getPointerX(1, me);
					pinchPoints[1].y = getPointerY(1, me);
				}else{
					pinchStartDistance = 0;
					// A single-finger press records the start point in buffer pixels; with no
					// buffer, the touch goes straight to the model.
					if(buffer != null){
						panX = 0;
						panY = 0;
						touchDownX = (int)(me.getX() / density);
						touchDownY = (int)(me.getY() / density);
					}else{
						int x=(int)me.getX();
						int	y=(int) me.getY();
						String log="x="+x;
						log+="y=";
						log+=y;
						Log.v("e511map",log);
						mapView.model.touchAt((int)me.getX(), (int)me.getY());
						refresh();
					}
					pinching = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// map scroll event
				int pointers = getPointerCount(me);
				if(pointers > 1){
					centerOnTarget = false;
					pinchPoints[0].x = getPointerX(0, me);
					pinchPoints[0].y = getPointerY(0, me);
					pinchPoints[1].x = getPointerX(1, me);
					pinchPoints[1].y = getPointerY(1, me);
					
					// compute pinch distance
					double sumX = Math.pow(pinchPoints[0].x - pinchPoints[1].x, 2);
					double sumY = Math.pow(pinchPoints[0].y - pinchPoints[1].y, 2);
					double str = sumX + sumY;
					
					Log.v("e511map",""+str);
					
					double distance = Math.pow(str, .5);
					int zoom = mapView.model.zoomLevel;
					// The first two-finger move only records the baseline distance; later moves
					// scale relative to it.
					if(pinchStartDistance != 0)
					{
						//计算缩放
						float scaleRate = (float) (distance / pinchStartDistance);
						
						// Ignores scales that would leave the zoom range: growing is refused when
						// zoom plus (1+scale)/2 exceeds 9, and shrinking when zoom minus
						// (1+1/scale)/2 falls below 3. At zoom 8, a scale of 1.5 adds 1 and is
						// allowed, while a scale of 3 adds 2 and is refused.
						if((scaleRate > 1 && 9 < zoom + (int)((1+scaleRate)/2)) || (scaleRate <= 1 && 3 > zoom-(int)((1+1/scaleRate)/2))){
							
						}
						else{
							// The float is for accurate scaling
							zoomScale = (float) (distance / pinchStartDistance);
							
							mode = ZOOM_MODE;
							pointerCount = pointers;
							refresh();
						}		
					}
					else{
						zoomScale = 1;
						pinchStartDistance = distance;
					}
				}
				else{
					if(mode == PAN_MODE || mode == IDLE_MODE){
						panX = (int) (me.getX() / density - touchDownX);
						panY = (int) (me.getY() / density - touchDownY);
						mode = PAN_MODE;
						
						// Moves under 5 buffer pixels on both axes stay idle so a tap is not
						// treated as a drag.
						if(Math.abs(panX) < 5 && Math.abs(panY) < 5)
							mode = IDLE_MODE;
					}
					refresh();
					pinching = false;
				}
				break;

			case MotionEvent.ACTION_UP:
				pinchStartDistance = 0;
				if(mode == PAN_MODE){
					mode = IDLE_MODE;
					panX = (int) (me.getX() / density - touchDownX);
					panY = (int) (me.getY() / density - touchDownY);
					
					// Commits the drag to the renderer and the model, negating the horizontal
					// offset and passing the vertical one as it is.
					mapRenderer.moveBy(-panX, panY);
					// update the current map center
					if(mapView.model.moveBy(-panX, panY)){
						if(buffer != null) {
							
							bufferCanvas = new Canvas(buffer);
							drawTiled(bufferCanvas, 0, 0); 							
							// Draws the old picture, shifted by the pan, into the buffer so the
							// screen does not jump before fresh tiles arrive.
							bufferCanvas.drawBitmap(buffer, panX, panY, paint);
						}
						resetTileStates();
					}					
					panX = 0;
					panY = 0;
					refresh();
					pinching = false;
				}
				else if(mode == ZOOM_MODE){
					mode = IDLE_MODE;
					pinchStartDistance = 0;
					if(zoomScale != 1.0){
						
						int zoom = mapView.model.zoomLevel;
						int zoomSteps;
						int newZoom;

						// Converts the pinch scale to whole levels: zooming in uses (scale+1)/2
						// truncated, so 3.0 gives 2; zooming out uses (1/scale+1)/2, so 0.5 gives
						// 1 and 0.3 gives 2.
						if (zoomScale > 1)
						{
							zoomSteps = (int) (( zoomScale + 1.0f)/2);
							newZoom = zoom + zoomSteps;
							// Zooming in is capped at 9; zooming out turns any result below 3 into
							// 1.
							if (9 < newZoom)
								newZoom = 9;
						}
						else
						{
							zoomSteps =  (int) ((1 / zoomScale + 1.f)/2);
							newZoom = zoom - zoomSteps;
							if (3 > newZoom)
								newZoom = 1;	
						}
					
						
						if(zoomSteps != 0){				
							drawTiled(bufferCanvas, 0, 0);

							// If the model refuses the level, only the tile flags are reset;
							// otherwise the satellite layer is also marked stale.
							if (!moveToZoom(newZoom))
							{
								resetTiles();
							}
							else
							{
								resetTileStates();
							}
						}
						
						zoomScale = 1;
						syncMapView();
						refresh();
					}
				}
				break;
				
			default:
				break;
		}
				
		gestureDetector.onTouchEvent(me); // handle gesture events
		return true;
	}
	
	/**
	 * Draws bmp scaled by zoomScale and density so the chosen center stays fixed: left = c -
	 * c*scale, so c 360 with scale 2 gives -360, and that center pixel lands at -360 + 360*2 =
	 * 360.
	 */
	protected void drawZoomedBitmap(Canvas canvas, Bitmap bmp){		
		int bitmapHeight = bmp.getHeight();
		int bitmapWidth = bmp.getWidth();
		
		Rect	src = new Rect(0, 0, bitmapWidth, bitmapHeight);
		RectF	dst = new RectF();
		int centerX = 0;
		int centerY = 0;
		
		if (centerOnTarget) {
			centerX = (int)(this.centerX * density);
			centerY = (int)(this.centerY * density);
		} else {
			centerX = (int)(bitmapWidth / 2 * density);
			centerY = (int)(bitmapHeight / 2 * density);
		}
		
		dst.left = centerX - centerX * zoomScale;
		dst.top = centerY - centerY * zoomScale;
		dst.right = dst.left + bitmapWidth * zoomScale * density;
		dst.bottom = dst.top + bitmapHeight * zoomScale * density;
		
		canvas.drawBitmap(bmp, src, dst, paint);
	}
	
	/**
	 * Ends any running pan at its target first, then creates the zoom task without scheduling it;
	 * callers schedule it every 50 ms. The task stops posting once animFrame passes 3.
	 */
	private boolean startZoomAnimation(){
		if(panTask != null){
			panTask.cancel();
			panTask = null;
			panStep = 0;
			endPanAnimation(true);
		}
		zoomTask = new TimerTask() {
			@Override
			public void run() {
				if(animFrame <= 3){
					Message msg = handler.obtainMessage();
					msg.arg1 = 21;
					handler.sendMessage(msg);
				}
			}
		};
		return true;
	}
	
	/**
	 * Start pan animation
	 * @return true if the animation was scheduled
	 */
	public boolean startPanAnimation()
	{
		// Requires setTargetCenter to have been called first, since targetCoords is read without a
		// null check. A running zoom is cut short and its level change applied at once; a running
		// pan ends where it got to.
		boolean ret = false;
		if (zoomTask != null)
		{
			zoomTask.cancel();
			zoomTask = null;
			int zoom = mapView.model.getZoom();
			if (zoomIn)
				moveToZoom(zoom + 1);
			else
				moveToZoom(zoom - 1);
		}
		if(panTask != null) {
			endPanAnimation(false);
			panStep = 0;
		}
		panStep = 0;
		// The start point's pixel becomes centerX/centerY, the reference point for setPanProgress
		// offsets.
		Point center = mapView.model.coordToPixels(targetCoords[0] / 1000000d, targetCoords[1] / 1000000d);
		if (center != null)
		{
			centerX = center.x;
			centerY = center.y;
			
			panTask = new TimerTask()
			{
				@Override public void run()
				{
					// Set on the timer thread, so onDraw switches to PAN_MODE from the first tick.
					mode = PAN_MODE;
					Message msg = handler.obtainMessage();
					msg.arg1 = 22;
					handler.sendMessage(msg);					
				}
			};

			panTimer.schedule(panTask, 0, 30);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Accepted only at zoom 0 to 8, so the target stays within 9. It sets the mode for onDraw,
	 * resets the frame counter and scale, then schedules frames every 50 ms; targetZoom reports
	 * the level the animation will reach.
	 */
	public boolean zoomIn(boolean centerOnTarget){
		boolean ret = false;
		this.centerOnTarget = centerOnTarget;
		int zoom = mapView.model.getZoom();
		zoomIn = true;
		if (zoom >= 0 && zoom < 9)
		{
			
		if(this.centerOnTarget)
			mode = ZOOM_TO_POINT;
		else
			mode = ZOOM_MODE;
		
		animFrame = 0;
		zoomScale = 1;
		startZoomAnimation();
		animTimer.schedule(zoomTask, 0, 50);
		refresh();
		targetZoom = zoom + 1;
		ret = true;
		}
		return ret;
	}
	
	/**
	 * Mirror of zoomIn for levels 1 to 9, stepping the scale down toward 0.5.
	 */
	public boolean zoomOut(boolean centerOnTarget)
	{
		boolean ret = false;
		this.centerOnTarget = centerOnTarget;
		int zoom = mapView.model.getZoom();
		zoomIn = false;
		if (zoom > 0 && zoom <= 9)
		{
			
		if(this.centerOnTarget)
			mode = ZOOM_TO_POINT;
		else
			mode = ZOOM_MODE;
		animFrame = 0;
		zoomScale = 1;
		startZoomAnimation();
		animTimer.schedule(zoomTask, 0, 50);
		refresh();
		targetZoom = zoom - 1;
		ret = true;
		}
		return ret;
	}
	
	protected boolean notifyCenterChanged(double lon, double lat)
	{
		// Reports true when there is no renderer, and the renderer's result otherwise.
		boolean retval = true;
		if(mapRenderer != null)
			retval = mapRenderer.setCenter((float)lon, (float)lat);
		return retval;
	}
	
	/**
	 * Updates the model first; only when the model accepts does the renderer get the level shifted
	 * by 9 (model 3 becomes renderer 12) and, in satellite mode, tileDrawer get the model's zoom.
	 */
	boolean moveToZoom(int newZoom){
		boolean ret = false;
		ret = mapView.model.setZoom(newZoom);
		if (ret && mapRenderer != null) {
			mapRenderer.setZoom(newZoom + 9);
		}
		if(ret && satellite)
			tileDrawer.setZoom(mapView.model.getZoom());
		return ret;
	}
	
	public int getTargetZoom()
	{
		return targetZoom;
	}

	public void setTargetCenter(int[] coords, int x, int y)
	{
		// coords is the pan start and x, y the end, all in microdegrees; the array is kept by
		// reference.
		targetCoords = coords;
		targetX = x;
		targetY = y;
	}
	
	/**
	 * Interpolates linearly in integer microdegrees, then converts to degrees. For start
	 * 116000000, end 116500000 and step 4: 116000000 + 500000*4/10 = 116200000, or 116.2. Step 10
	 * returns the end point exactly.
	 */
	public void computeInterpolatedCoord(double[] coord, int step)
	{
		if (step == 10){
			coord[0] = targetX / 1E6;
			coord[1] = targetY / 1E6;
		}
		else{
			coord[0] = targetCoords[0] + (targetX - targetCoords[0]) * step / 10;
			coord[0] /= 1E6;
			coord[1] = targetCoords[1] + (targetY - targetCoords[1]) * step / 10;
			coord[1] /= 1E6;
		}
	}
	
	/**
	 * Converts the step's interpolated coordinate to pixels and sets the pan offset to the start
	 * pixel minus that pixel, so the buffer slides as the center moves.
	 */
	public void setPanProgress(int step)
	{
		int deltaX = targetX - targetCoords[0];
		int deltaY = targetY - targetCoords[1];
		Point center = mapView.model.coordToPixels((targetCoords[0] + deltaX * step / 10) / 1E6, (targetCoords[1] + deltaY * step / 10) / 1E6);
		if (center != null)
		{
			panX = centerX - center.x;
			panY = centerY - center.y;
		}
	}
	
	@Override
	protected void onFocusChanged (boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
	
	// 刷新整个屏幕。
	public void refresh()
	{
		// postInvalidate may be called from any thread; in satellite mode the overlay layer is
		// also marked stale so the next draw repaints it.
		postInvalidate();
		if (satellite)
			tileDrawer.upToDate = false;
	}
	
	public void syncMapView(){
		mapView.updateZoomControls();
	}
	
	private int getPointerCount(MotionEvent me)
	{
		return me.getPointerCount();
	}
	
	private float getPointerX(int index, MotionEvent me)
	{
		return me.getX(index);
	}
	
	private float getPointerY(int index, MotionEvent me)
	{
		return me.getY(index);
	}
	
	/**
	 * Offers the key to overlays from top to bottom and returns true at the first that handles it,
	 * or false if none does.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		final int size = overlays.size();
		boolean value = false;
		for(int i = size - 1; i >= 0; --i){
			Overlay overlay = overlays.get(i);
			if(overlay.onKeyUp(keyCode, event, mapView))
			{
				value = true;
				break;
			}
		}
		return value;
	}
	
	/**
	 * Same top-down dispatch as onKeyUp, for key presses.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		final int size = overlays.size();
		boolean value = false;
		for(int i = size - 1; i >= 0; --i){
			Overlay overlay = overlays.get(i);
			if(overlay.onKeyDown(keyCode, event, mapView))
			{
				value = true;
				break;
			}
		}
		return value;
	}
	
	/**
	 * Dispatches like the key handlers, but falls back to View's handling when no overlay takes
	 * the event.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event)
	{
		final int size = overlays.size();
		boolean value = false;
		for(int i = size - 1; i >= 0; --i){
			Overlay overlay = overlays.get(i);
			if(overlay.onTrackballEvent(event, mapView))
			{
				value = true;
				break;
			}
		}
		if (!value)
			value = super.onTrackballEvent(event);
		return value;
	}
	
	/**
	 * Cancels the pan and moves the model and renderer to the target when setTarget is true, or to
	 * the interpolated point of the current panStep otherwise. Without targetCoords it returns
	 * right after cancelling and leaves mode unchanged.
	 */
	public void endPanAnimation(boolean setTarget){
		if(panTask != null)
		{
			panTask.cancel();
			panTask = null;
		}
		int zoom = mapView.model.zoomLevel;
		double[] coord = new double[2];
		if (targetCoords != null)
			computeInterpolatedCoord(coord, panStep);
		else
			return;

		double lon = coord[0];
		double lat = coord[1];
		if (setTarget){
			lon = targetX / 1E6;
			lat = targetY / 1E6;
		}
		drawTiled(bufferCanvas, 0, 0);								
		mode = IDLE_MODE;
		mapView.model.setCenter(lon, lat, zoom);
		if(mapRenderer != null) 
			mapRenderer.setCenter((float)lon, (float)lat);
		refresh();
	}
	
	/**
	 * Reports whether any overlay in the list is a MyLocationOverlay.
	 */
	public boolean hasLocationOverlay()
	{
		boolean ret = false;
		final int size = overlays.size();
		for (int i = size - 1; i >= 0; i--)
		{
			Overlay ovl = overlays.get(i);
			if (ovl instanceof MyLocationOverlay)
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Like resetTiles, but it expects no null items among the first itemCount and also marks the
	 * satellite layer stale.
	 */
	protected void resetTileStates(){
		MapItem[] tiles = mapView.model.items;
		int size = mapView.model.itemCount;
		for(int i = 0; i < size; ++i){
			tiles[i].drawn = false;
			tiles[i].layerDrawn = false;
		}
		if(tileDrawer != null)
			tileDrawer.upToDate = false;
	}
}
