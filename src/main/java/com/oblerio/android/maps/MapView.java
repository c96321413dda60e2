/*
 * Hosts a tiled map as an Android ViewGroup: a MapTileView engine child draws tiles and handles
 * input, a MapModel holds center and zoom, and a projection converts between screen pixels and
 * latitude/longitude. Construction must go through initView with a MapActivity context, which
 * builds the controller, the engine, the zoom buttons and the logo, then registers the view with
 * the activity. Each layout pass re-adds the engine at index 0 so it sits behind everything else.
 * It then places the other children by their MapView.LayoutParams, either at fixed pixels or
 * pinned to a geographic point. Zoom, pan and center requests are clamped to levels 1 to 9 and
 * forwarded to the engine.
 */
package com.oblerio.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MapView extends ViewGroup	 
{
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) 
	{
		// Only this class's LayoutParams pass, and layoutChild uses the same check to decide
		// whether x, y, point and alignment apply; any other params place the child at 0,0.
		return p instanceof com.oblerio.android.maps.MapView.LayoutParams;
	}
	
	@Override
	public void computeScroll() 
	{
		super.computeScroll();
	}
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return super.generateDefaultLayoutParams();
	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) 
	{
		// Uses the hosting activity as the Context for XML inflation, so this depends on initView
		// having set it.
		return new com.oblerio.android.maps.MapView.LayoutParams(this.activity, attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new com.oblerio.android.maps.MapView.LayoutParams(p);	
	}
	
	/**
	 * 设置是否直接重绘叠加层
	 * 
	 * @param enable  如果为真,则在缩放时直接重绘
	 */

	public void setDrawOverlayWhenZooming(boolean enable) 
	{
		// The flag is read by the engine; this view keeps no copy of it.
		this.engine.forceDraw = enable;
	}
	
	/**
	 * 显示缩放控件
	 * 
	 * @param requestFocus 为真时改变zoom组件的焦点
	 */
	public void displayZoomControls(boolean requestFocus)
	{
		// Removing before adding keeps a single instance and appends it last, so it draws above
		// the other children; the flag makes onLayout repeat this.
		removeView(this.zoomControls);
		addView(this.zoomControls);
		this.zoomControlsShown = true;
		if (requestFocus) 
		{
			requestChildFocus(this.zoomControls, this.zoomControls);
		}
	}

	/**
	 * 获取地图控制器
	 * 
	 * @return 地图控制器
	 */
	public MapController getController() 
	{
		return this.controller;
	}

	/**
	 * 获取地图纬度的跨度
	 * 
	 * @return 纬度跨度,单位为经纬度*1E6
	 */
	public int getLatitudeSpan() 
	{
		// The span is the difference between the geo points under the top-left pixel and the
		// bottom-right pixel, made positive with abs.
		MapProjection projection = (MapProjection) getProjection();
		GeoPoint point = projection.fromPixels(0, 0);
		return Math.abs(projection.fromPixels(getWidth(), getHeight()).getLatitudeE6() - point.getLatitudeE6());
	}
	
	/**
	 * 获取地图经度跨度
	 * 
	 * @return 经度跨度,单位为经纬度*1E6
	 */
	public int getLongitudeSpan() 
	{
		MapProjection projection = (MapProjection) getProjection();
		GeoPoint point = projection.fromPixels(0, 0);
		return Math.abs(projection.fromPixels(getWidth(), getHeight()).getLongitudeE6() - point.getLongitudeE6());
	}

	/**
	 * 获取地图中心点
	 * 
	 * @return 经纬度
	 */
	public GeoPoint getMapCenter() 
	{
		double[] center = new double[2];
		// The model fills the array as [longitude, latitude] in degrees; multiplying by 1E6 and
		// casting truncates toward zero.
		this.model.getCenter(center);
		int lon = (int) (center[0] * 1.0E6D);
		int lat = (int) (center[1] * 1.0E6D);
		return new GeoPoint(lat, lon);
	}

	/**
	 * 获取最大的缩放等级
	 * 
	 * @return  最大的缩放等级
	 */
	public int getMaxZoomLevel() 
	{
		// Matches the upper bound of 9 used by setZoomLevel, zoomToSpan and
		// onRestoreInstanceState.
		return 9;
	}

	/**
	 * 获取该地图的叠加层列表
	 * @return	叠加层列表
	 */
	public final List<Overlay> getOverlays() 
	{
		return this.engine.getOverlays();
	}

	/**
	 * 用于屏幕坐标与经纬度之间坐标变换
	 * 
	 * @return 该地图对应的坐标变换
	 */
	public com.oblerio.android.maps.Projection getProjection() 
	{
		return this.projection;
	}
	
	/**
	 * 获取地图缩放等级
	 * 
	 * @return 该地图现在的缩放等级
	 */
	public int getZoomLevel() 
	{
		// Returns the engine's target level, which can differ from model.zoomLevel while a zoom is
		// still in progress; setZoomLevel compares against the model value.
		return this.engine.getTargetZoom();
	}
	
	/**
	 * 获取文字注记是否显示
	 * @return 是否显示文字注记
	 */
	public boolean isPlaceNameShow()
	{
		return this.placeName;
	}
	
	/**
	 * 获取地图是否为卫星地图
	 * @return 为真时，表示该地图为卫星地图
	 */
	public boolean isSatellite()
	{
		return this.satellite;
	}
	
	/**
	 * 该方法在此版本中无效,总是返回false
	 * @return 是否为街景地图
	 */
	public boolean isStreetView()
	{
		return false;
	}
	
    public void SetShowTraffic(boolean enable)
    {
    	// Delegates to the engine's satellite-mode flag; the satellite field read by isSatellite
    	// is not changed here.
    	this.engine.setSatellite(enable);
    }
    
    public boolean isTraffic()
    {
    	return this.engine.isSatelliteMode();
    }
	
	@Override
	protected void onDetachedFromWindow()
	{
		removeView(this.zoomControls);
		removeView(this.engine);
	}

	/**
	 * 变换焦点改变时,进行的特殊处理
	 * 
	 * @param enable  为真时,表示焦点设置到该控件
	 * @param direction  焦点从哪个反向变为该控件,可以为PREVIOUSLY_GAINED_FOCUS等
	 * @param rect  前一个拥有焦点的View的范围或序列
	 */
	public void onFocusChanged(boolean enable, int direction, Rect rect)
	{
		// The engine sees the focus change before the ViewGroup's own handling runs.
		this.engine.onFocusChanged(enable, direction, rect);
		super.onFocusChanged(enable, direction, rect);
	}

	/**
	 * 键盘按下时调用
	 * 
	 * @param keyCode 键位代码
	 * @param event   键盘事件,事件类型为ACTION_DOWN
	 * @return 为真时,表示消耗事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Key, touch and trackball handlers all give the engine first refusal and fall back to the
		// superclass only when the engine does not consume the event.
		if (this.engine.onKeyDown(keyCode, event)) 
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 键盘松开键时调用
	 * 
	 * @param keyCode 键盘代码
	 * @param event 键盘事件,类型为ACTION_UP
	 * @return 为真时,表示消耗事件
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		if (this.engine.onKeyUp(keyCode, event)) 
		{
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 屏幕、触摸笔(等)按下或松开时调用
	 * 
	 * @param event 触屏事件,当中包括事件参数(x,y,事件类型等),一般为TouchScreen
	 * @return  为真时,表示消耗事件
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (this.engine.handleTouch(event)) 
		{
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 轨迹球事件
	 * 
	 * @param event 轨迹球事件,此事件包括产生事件时的各类信息(事件类型等)
	 * @return 为真是表示该事件被消耗
	 */
	public boolean onTrackballEvent(MotionEvent event) 
	{
		if (this.engine.onTrackballEvent(event)) 
		{
			return true;
		}
		return super.onTrackballEvent(event);
	}
	
	public float getScale()
	{
		return this.scale;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{	
		// In edit mode initView never ran, so the engine and zoom controls are null and nothing
		// can be laid out.
		if (isInEditMode()) return;		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							        						   ViewGroup.LayoutParams.FILL_PARENT
				                                              );
		removeView(this.engine);
		// Index 0 keeps the tile engine beneath markers and controls; it always spans the full
		// bounds (0,0,r,b).
		addView(this.engine, 0, lp);
		this.engine.setVisibility(View.VISIBLE);
		this.engine.measure(r - l, b - t);
		this.engine.layout(0, 0, r, b);
		
		// Other children are placed after the engine so map-pinned children use the projection for
		// the current layout.
		layoutChildren();
		
		zoomControls.setVisibility(View.VISIBLE);
		zoomControls.setFocusable(true);
		zoomControls.measure(zoomControls.getWidth(),
							 zoomControls.getHeight()
							);
		// Pins the zoom controls to the bottom-right corner using their measured size.
		zoomControls.layout(r - zoomControls.getMeasuredWidth(),
							b - zoomControls.getMeasuredHeight(),
							r,
							b
			               );
		if (this.zoomControlsShown)
		{
			removeView(this.zoomControls);
			addView(this.zoomControls);
		}
	}
	
	public MapModel getModel() 
	{
		return this.model;
	}
	
	public void layoutChildren() 
	{
		for( int i = 0; i < getChildCount(); ++i ) 
		{
			View view = getChildAt( i );			
			// The engine and zoom controls are positioned by onLayout, and children that are not
			// shown are skipped.
			if (view != this.engine && view != this.zoomControls && view.isShown() == true)
			{
				layoutChild(view, view.getLayoutParams());
			}
		}
	}
	
	private void layoutChild(View child, ViewGroup.LayoutParams params)
	{
		int w = getMeasuredWidth();
	    int h = getMeasuredHeight();
		
	    child.measure(w, h);
	    
	    // -2 is WRAP_CONTENT, so that axis uses the child's measured size; otherwise the child
	    // takes the full measured size of this view.
	    if (params.height == -2) 
	    {
	      h = child.getMeasuredHeight();
	    }
	    
	    if (params.width == -2) 
	    {
	      w = child.getMeasuredWidth();
	    }
	    	    
	    int left = 0;
	    int top = 0;
	    if(this.checkLayoutParams(params))
	    {
	    	LayoutParams lp = (LayoutParams) params;
	    	left = lp.x;
	    	top = lp.y;
	    	// Example: point projects to (200,300), x=5, y=0, BOTTOM_CENTER, w=40, h=60 gives
	    	// left=205-20=185, top=300-60=240, so the child spans (185,240)-(225,300).
	    	if(lp.mode == MapView.LayoutParams.MODE_MAP && lp.point != null)
	    	{
	    		Point dstPoint = this.projection.toPixels(lp.point, null);
	    		if (dstPoint == null)
	    		{
	    			// When the point has no pixel position the child is hidden and left unlaid.
	    			child.setVisibility(View.INVISIBLE);
	    			return;
	    		}
	    	    left += dstPoint.x;
	    	    top += dstPoint.y;
	    	}
		    // TOP_LEFT (the default), TOP, LEFT and RIGHT match no shifting case, so the anchor
		    // stays at the child's top-left corner.
		    switch (lp.alignment) 
		    {
			     case LayoutParams.TOP:
			       break;
			     case LayoutParams.CENTER_HORIZONTAL:
			       left -= w / 2;
			       break;
			     case LayoutParams.BOTTOM:
			       top -= h;
			       break;
			     case LayoutParams.BOTTOM_CENTER:
			       left -= w / 2;
			       top -= h;
			       break;
			     case LayoutParams.CENTER_VERTICAL:
			       top -= h / 2;
			       break;
		     case LayoutParams.CENTER:
				       left -= w / 2;
				       top -= h / 2;
				       break;
		     }
	    }
	    // Restores visibility for a child that reaches this point after being hidden when its
	    // point had no position.
	    if(child.getVisibility() != View.VISIBLE)
	    {
	    	child.setVisibility(View.VISIBLE);
	    }	 	  
	    child.layout(left, top, left + w, top + h);  
	}
		
	public boolean canCoverCenter() 
	{
		boolean hit = false;
		MapItem []items = this.model.tiles;
		int count = this.model.tileCount;
		// Scans the model's tiles up to tileCount or the first null slot; the result is true only
		// if the center tile is found and marked loaded.
		for( int i = 0; i < count && items[i] != null; ++i ) 
		{
			if( items[i].tileX == this.model.centerTileX && items[i].tileY == this.model.centerTileY ) 
			{
				if (items[i].loaded)
				{
					hit = true;
				}
				// Stops at the first tile with the center coordinates, even when that tile is not
				// loaded yet.
				break;
			}
		}
		return hit;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		for(int i=0; i<this.getChildCount(); ++i) 
		{
			View child = this.getChildAt(i);
			int childWidthMeasureSpec = 0;
			int childHeightMeasureSpec = 0;
			// A measure spec of 0 is UNSPECIFIED with size 0, so each child reports its natural
			// size; layout later re-measures them.
			child.measure(childWidthMeasureSpec,childHeightMeasureSpec);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * 读取已存的缩放等级,地图中心点固定设为默认经纬度
	 **/
	private void setDefaultCenter()
	{
	    double[] center = new double[2];
		// The saved zoom is kept, but the center it loaded is replaced by the fixed coordinates
		// below before being applied to the model.
		int zoom = MapSettings.loadMapCenter(center);
		// 默认中心点经纬度
		center[0] = 114.05;
		center[1] = 22.55;
		if (center[0] != 0.0D && center[1] != 0.0D) 
		{
			this.model.setCenter(center[0], center[1], zoom);
		}
	}

	/**
	 * 从已存的数据中恢复缩放等级和地图中心点
	 * 
	 * @param savedInstanceState 之前存贮的数据
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		// The "lat" key holds latitude and "lon" longitude (see onSaveInstanceState), so the
		// GeoPoint receives (latitude, longitude), the same order getMapCenter uses.
		int lon = savedInstanceState.getInt("lat");
		int lat = savedInstanceState.getInt("lon");
		// A zero value for either coordinate is treated as nothing saved, and the current center
		// is kept.
		if (lon != 0 && lat != 0) {
			setMapCenter(new GeoPoint(lon, lat));
		}
		int zoom = savedInstanceState.getInt("zoom");
		// A missing key reads as 0 and is clamped to level 1; for example 12 becomes 9.
		if (zoom < 1) {
			zoom = 1;
		}
		if (zoom > 9) {
			zoom = 9;
		}
		setZoomLevel(zoom);
	}

	/**
	 * 将缩放等级,地图中心点等存贮到bundle中,利于程序维护和重新设置
	 * 
	 * @param outState  Bundle过渡数据
	 */
	public void onSaveInstanceState(Bundle outState) 
	{
		GeoPoint centerGeoPoint = getMapCenter();
		int lon = centerGeoPoint.getLatitudeE6();
		int lat = centerGeoPoint.getLongitudeE6();
		outState.putInt("lat", lon);
		outState.putInt("lon", lat);
		outState.putInt("zoom", getZoomLevel());
	}
	
	/**
	 * 预加载
	 * 
	 */
	public void preLoad()
	{	
	}
	
	/**
	 * -设置缩放控件是否显示
	 * 
	 * @param enabled 为真时,缩放控件显示在界面上
	 */
	public void setBuiltInZoomControls(boolean enabled) 
	{
		if (enabled) 
		{
			// Re-adding appends the controls as the last child, but unlike displayZoomControls
			// this does not set zoomControlsShown.
			removeView(this.zoomControls);
			addView(this.zoomControls);
		} 
		else
		{
			removeView(this.zoomControls);
		}
	}
		
	/**
	 * 是否设置双击时进行地图缩放
	 * 
	 * @param enabled 为真时,双击时进行缩放
	 */
	public void setDoubleTapEnable(boolean enabled)
	{
		this.doubleTapEnabled = enabled;
	}
	
	/**
	 * 检验是否设置双击进行地图缩放动作
	 * 
	 */
	public boolean isDoubleTapEnable()
	{
		return this.doubleTapEnabled;
	}
	
	/**
	 * 获取缓存地址
	 */
	public String getCachePath()
	{
		return TileManager.getCacheDir();
	}
	
	/**
	 * 设置缓存地址
	 * 
	 * @param path 缓存路径
	 * @return 是否设置成功
	 */
	public boolean setCachePath(String path)
	{
		return TileManager.setCacheDir(path);
	}
	
	public void setLogoPos(int pos)
	{
		// Only 0 and the four LOGO_ constants are accepted; any other value is ignored, and the
		// stored position stays as it was.
		if (pos == LOGO_RIGHT_BOTTOM || pos == LOGO_RIGHT_TOP
				|| pos == LOGO_LEFT_TOP || pos == LOGO_LEFT_BOTTOM ||
				pos == 0)
		{
			this.logoPosition = pos;
			
			// logoView is null when logo.png could not be opened in initView, so only the position
			// is recorded.
			if (logoView == null)
				return ;
			
			RelativeLayout.LayoutParams lp = null;
			switch(logoPosition)
			{
			case 0:
				// Position 0 is stored but the logo view is not re-added.
				return;
			case LOGO_LEFT_TOP:
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case LOGO_LEFT_BOTTOM:
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

				break;
			case LOGO_RIGHT_TOP:
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case LOGO_RIGHT_BOTTOM:
				lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			default:
				break;
			}
			removeView(logoView);
			addView(logoView, lp);
		}
	}	
	
	/**
	 * 设置是否显示文字注记,仅在卫星地图下有效
	 * @param show 为真时显示文字注记
	 */
	public void setPlaceName(boolean show)
	{
		// Has no effect unless satellite is true, and nothing shown here sets it to true.
		if (this.satellite)
		{
			this.placeName = show;
			this.engine.setShowTiles(show);
		}
	}

	/**
	 * Values accepted by setLogoPos; 0 is also accepted.
	 */
	public static final int LOGO_LEFT_BOTTOM = 2;
	public static final int LOGO_RIGHT_BOTTOM = 4;
	public static final int LOGO_RIGHT_TOP = 3;
	public static final int LOGO_LEFT_TOP = 1;
	
	private int logoPosition = LOGO_LEFT_BOTTOM;
	private boolean satellite = false;
	private boolean placeName = true;
	private com.oblerio.android.maps.Projection projection = new MapProjection(this);
	private MapController controller = null;
	/**
	 * Package-private so package code can reach the engine directly; it is null in edit mode and
	 * after release.
	 */
	MapTileView engine = null;
	private MapActivity activity = null;
	private ImageView logoView = null;
	
	/**
	 * Holds the center, zoom and tile state that the projection, the zoom methods and
	 * canCoverCenter read.
	 */
	MapModel model = new MapModel();
	/**
	 * Completion callbacks stored by animateToPoint and delivered by sendPendingCallback.
	 */
	private Message pendingMessage = null;
	private Runnable pendingRunnable = null;
	private ZoomControls zoomControls = null;
	private boolean doubleTapEnabled = true;
	private boolean zoomControlsShown = false;
	private float scale = 1;

	public MapView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// The layout editor gets a grey placeholder, and no engine, controller or model setup
		// runs.
		if (isInEditMode()) 
		{
			setBackgroundColor(Color.LTGRAY);
			return;
		}
		initView(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		if (isInEditMode()) 
		{
			setBackgroundColor(Color.LTGRAY);
			return;
		}
		initView(context);
	}

	public MapView(Context context, String apiKey) 
	{
		super(context);
		if (isInEditMode()) 
		{
			setBackgroundColor(Color.LTGRAY);
			return;
		}
		initView(context);
	}

	/**
	 * Children added with these params can be pinned to a GeoPoint (MODE_MAP) or to fixed pixels
	 * (MODE_VIEW); x and y are pixel offsets added to the anchor before alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams 
	{
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		
	    public static final int BOTTOM = 80;
	    public static final int BOTTOM_CENTER = 81;
	    public static final int CENTER = 17;
	    public static final int CENTER_HORIZONTAL = 1;
	    public static final int CENTER_VERTICAL = 16;
	    public static final int LEFT = 3;
	    public static final int RIGHT = 5;
	    public static final int TOP = 48;
	    public static final int TOP_LEFT = 51;
	    
	    /**
	     * Alignment values are matched only by layoutChild's switch.
	     */
	    public int alignment = TOP_LEFT;
	    public int x = 0;
	    public int y = 0;
	    public GeoPoint point = null;
	    public int mode = MODE_MAP;
	
	    /**
	     * The XML and copy constructors keep MODE_MAP with a null point, so such children are
	     * positioned from x and y alone.
	     */
	    public LayoutParams(Context c, AttributeSet attrs) 
	    {
	      super(c, attrs);
	    }
	    
	    public LayoutParams(int width, int height, GeoPoint point, int alignment)
	    {
	      // A geo-pinned child with zero pixel offset.
	      this(width, height, point, 0, 0, alignment);
	    }
	
	    public LayoutParams(int width, int height, int x, int y, int alignment)
	    {
	      super(width, height);
	      this.x = x;
	      this.y = y;
	      this.alignment = alignment;
	      this.mode = MODE_VIEW;
	    }
	    
	    public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment)
	    {
	      super(width, height);
	      this.x = x;
	      this.y = y;
	      this.alignment = alignment;
	      this.point = point;
	      this.mode = MODE_MAP;
	    }
	    
	    public LayoutParams(ViewGroup.LayoutParams source) 
	    {
	      super(source);
	    }
	  }
		
	/**
	 * 初始化
	 * 
	 * @param c 获取新的Activity,用于控制ui .
	 */
	private void initView(Context c) 
	{
		DisplayMetrics dm = new DisplayMetrics();
	    ((MapActivity)c).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    MapEnvironment.init(c);
		this.controller = new MapController(this);
		// The model center is set before the engine is built, so the engine starts from this
		// center and saved zoom.
		setDefaultCenter();
		this.engine = new  MapTileView(c, this);
		this.activity = (MapActivity) c;
		this.zoomControls = new ZoomControls(c);
		setEnabled(true);
						
		InputStream is = null;
		Bitmap logoBitmap = null;
		try 
		{
			is = c.getAssets().open("logo.png");
			if (is != null)
			{
				logoBitmap = BitmapFactory.decodeStream(is);
			}
			// Any IOException from open skips the ImageView creation, leaving logoView null.
			is.close();	
			this.logoView = new ImageView(c);
			logoView.setImageBitmap(logoBitmap);
		} 
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		zoomControls.setOnZoomInClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// The buttons pass false, while dragMap and flingMap pass true to zoom around a
				// chosen point.
				MapView.this.engine.zoomIn(false);
			}
		});

		zoomControls.setOnZoomOutClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				MapView.this.engine.zoomOut(false);
			}
		});
		// Registration happens last, after all fields used by the view are set.
		this.activity.registerMapView(this);
	}
	
	protected void release()
	{
		// Safe to call twice, since the engine is nulled after its release.
		if( this.engine != null )
		{
			this.engine.release();
			this.engine = null;
		}
	}	
	
	boolean zoomIn()
	{
		return this.engine.zoomIn(false);
	}
	
	/**
	 * 以屏幕点p为中心放大地图
	 */
	boolean dragMap(Point p) 
	{
		// Screen coordinates are multiplied by scale before use; scale is 1 and is not changed
		// here.
		p.x = (int)(p.x * scale);
		p.y = (int)(p.y * scale);
		this.engine.centerX = p.x;
		this.engine.centerY = p.y;
		double[] center = new double[2];
		// The geo point under p becomes the model's zoom center, and the engine also gets the
		// pixel center, before zooming in.
		this.model.screenToGeo(p, center, 1);
		this.model.zoomCenterLon = center[0];
		this.model.zoomCenterLat = center[1];
		return this.engine.zoomIn(true);
	}

	boolean zoomOut() 
	{
		return this.engine.zoomOut(false);
	}
	
	/**
	 * 以屏幕点p为中心缩小地图
	 */
	boolean flingMap(Point p) 
	{
		p.x = (int)(p.x * scale);
		p.y = (int)(p.y * scale);
		this.engine.centerX = p.x;
		this.engine.centerY = p.y;
		double[] center = new double[2];
		// Same steps as dragMap but with argument 2 to screenToGeo and a zoom out.
		this.model.screenToGeo(p, center, 2);
		this.model.zoomCenterLon = center[0];
		this.model.zoomCenterLat = center[1];
		return this.engine.zoomOut(true);
	}

	/**
	 * 控制地图中心点,使该点移至屏幕中心
	 * 
	 * @param centerGeoPoint  坐标点,经纬度位标
	 */
	void setMapCenter(GeoPoint centerGeoPoint) 
	{
		double lon = centerGeoPoint.getLongitudeE6() / 1.0E6D;
		double lat = centerGeoPoint.getLatitudeE6() / 1.0E6D;
		// Keeps the current zoom; the engine is then told of the new center so it can update.
		this.model.setCenter(lon, lat, this.model.zoomLevel);
		this.engine.notifyCenterChanged(lon, lat);
	}
	
	/**
	 * 缩放地图至一定尺寸和宽度
	 * 
	 * @param latSpanE6  纬度跨度,单位为经纬度*1E6
	 * @param lonSpanE6  经度跨度,单位为经纬度*1E6
	 */
	void zoomToSpan(int latSpanE6, int lonSpanE6) 
	{
		int zoom = this.model.zoomLevel;
		//计算原中心缩放到规定跨度需要缩放等级的数量，若是需要增大，则为正,若减小，则为负
		float zoomFloat;
		
		// 原始经度跨度,单位为经纬度*1E6
		int spanLon = getLongitudeSpan();
		// 原始纬度跨度,单位为经纬度*1E6
		int spanLat = getLatitudeSpan();
		
		// A zero span would make a ratio divide by zero, so nothing changes.
		if ((spanLon == 0) || (spanLat == 0)) 
		{
			return;
		}
		//计算经度与要求经度的比率
		float widthLon = (float) lonSpanE6 / spanLon;
		//计算纬度与要求纬度的比率
		float widthLat = (float) latSpanE6 / spanLat;
		
		//取大的那个比率,进行缩放
		float fittingSpan = (widthLon > widthLat) ? widthLon : widthLat;
		// zoomFloat is log2(1/ratio) using the larger ratio. Example: current lon span 100000 and
		// requested 400000 gives ratio 4, log2(0.25)=-2, -2.99 truncates to -2, so zoom drops two
		// levels.
		zoomFloat = (float) (Math.log(1 / fittingSpan) / Math.log(2));
		if (zoomFloat < 0)
		{
			// Truncation goes toward zero, so subtracting 0.99 makes non-integer negative steps
			// round outward. Example: ratio 3 gives -1.585, then -2.575, which truncates to -2.
			zoomFloat -= 0.99;
		}
		
		// Positive steps just truncate. Example: ratio 0.3 gives about 1.74, so zoom rises by 1.
		zoom += (int) zoomFloat;

		if (zoom > 9) 
		{
			zoom = 9;
		}
		else if (zoom < 1) 
		{
			zoom = 1;
		}
		
		this.engine.moveToZoom(zoom);
		this.engine.refresh();
	}
	
	/**
	 * 像素点为中心点
	 * 
	 * @param dx 像素点x坐标
     * @param dy 像素点y坐标
	 */
	void setPixelCenter(int dx, int dy) 
	{
	    this.model.setPixelCenter(dx, dy);
	  }
	
	/**
	 * 将坐标为p的经纬度点移至屏幕中心
	 * 
	 * @param p 经纬度位标
	 * @param msg 结束后向此发送消息
	 * @param listener  结束后调用此类,调用此类的run()方法
	 */
	void animateToPoint(GeoPoint p, Message msg, Runnable listener)
	{
	    double lon = p.getLongitudeE6() / 1.0E6D;
	    double lat = p.getLatitudeE6() / 1.0E6D;
	    // Bounds are checked in degrees; an out-of-range point is dropped before any callback is
	    // stored.
	    if ((lon > 180.0D) || (lon < -180.0D) || (lat > 90.0D) || (lat < -90.0D)) 
	    {
	      return;
	    }
	  
	    this.pendingMessage = msg;
		this.pendingRunnable = listener;
	    double[] center = new double[2];
	    this.model.getCenter(center);
	    int[] nowCenter = new int[2];
	    // The current center is converted to E6 integers so the engine interpolates between values
	    // in the same units as p.
	    nowCenter[0] = (int)(center[0] * 1.0E6D);
	    nowCenter[1] = (int)(center[1] * 1.0E6D);
	    this.engine.setTargetCenter(nowCenter, p.getLongitudeE6(), p.getLatitudeE6());
	    this.engine.startPanAnimation();
	}
	
	void sendPendingCallback() 
	{
	    // A pending message takes priority, and the runnable runs only when no message was stored.
	    // A message without a target handler is silently skipped.
	    if (this.pendingMessage != null)
	    {
	        if (pendingMessage.getTarget() != null)
	        {
	            pendingMessage.getTarget().sendMessage(pendingMessage);	        	
	        }
	    }
	    else if (this.pendingRunnable != null)
	    {
	    	this.pendingRunnable.run();	    	
	    }
	  }
	
	/**
	 * 通过控制缩放等级来控制大小,以防太大或超出地图范围
	 * 
	 * @param i 缩放等级
	 */
	void setZoomLevel(int i) 
	{
		if (i < 1)
		{
			i = 1;
		}
		if (i > 9)
		{
			i = 9;
		}
		// Compares against the model's level, so a request equal to the current level does not
		// refresh the zoom controls.
		if (this.model.zoomLevel == i) 
		{
	      return;
		}
		this.engine.moveToZoom(i);
	    updateZoomControls();
	}
	
	/**
	 * 设置地图瓦片服务器地址
	 * 
	 * @param tileUrl 服务器地址
	 */
	public void SetMapServerUrl(String tileUrl) 
	{
		this.engine.setTileSource(tileUrl);
	}
	
	public static void SetItsServerUrl(String itsUrl)
	{
		// Static assignment to a shared field, so it affects every map instance in the process.
		ServerConfig.SERVER_PATH = itsUrl;
	}
	
	/**
	 * 根据当前缩放等级更新缩放按钮的可用状态
	 * 
	 */
	void updateZoomControls() 
	{
		int currentZoomLevel = this.model.getCurrentZoom();
		// Zoom-out is disabled at level 3 and below, even though levels down to 1 are accepted
		// elsewhere; zoom-in is disabled at level 9.
		this.zoomControls.setIsZoomOutEnabled(currentZoomLevel > 3);
		this.zoomControls.setIsZoomInEnabled(currentZoomLevel < getMaxZoomLevel());
	}
}
