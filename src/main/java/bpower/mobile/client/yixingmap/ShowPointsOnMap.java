/*
 * Shows a list of positions passed in the launching intent as markers on a map. The map starts
 * centred on a fixed point, then moves to the first position with valid coordinates. Each position
 * gets its own overlay, which carries the query type and kind so taps can be routed. When the
 * intent asks for location, a my-location overlay is added and switched on and off in onResume and
 * onPause.
 */
package bpower.mobile.client.yixingmap;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.View;

import bpower.mobile.client.R;
import bpower.mobile.lib.PoistionInfor;
import bpower.mobile.lib.PublicTools;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.MapActivity;
import com.oblerio.android.maps.MapController;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.MyLocationOverlay;

import java.util.ArrayList;

public class ShowPointsOnMap extends MapActivity {
	static View mPopView = null;
	/**
	 * Static, so every instance of this activity shares and overwrites the same map view
	 * reference.
	 */
	static MapView mMapView = null;


	public double m_lat;
	public double m_lng;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;// 定位图层
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Bundle  bundle  = this.getIntent().getExtras();
		super.onCreate(savedInstanceState);
		PublicTools.setActivityLayout(this, R.layout.yixing_mapview, R.string.gps_yixing_app_name);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		MapController szmap = mMapView.getController();//地图设置
		// GeoPoint takes integer micro-degrees, so 114.0581 becomes 114058100.
		Double lng = 114.0581*1000000;
		Double lat = 22.544*1000000;
		//设置地图初始点
		GeoPoint centerpt = new GeoPoint(lat.intValue(),lng.intValue());
		szmap.setCenter(centerpt);
		ArrayList<PoistionInfor> mPosInfor;
		if(bundle != null)
		{
			this.setTitle(bundle.getString("FormTitle"));
			mPosInfor = bundle.getParcelableArrayList("points");
			if(mPosInfor != null)
			{
				for(int i=0; i<mPosInfor.size(); i++)
				{
					PoistionInfor pinfor = mPosInfor.get(i);
					// Only points with both coordinates above zero count, so points left at 0,0
					// never become the centre; the loop stops at the first valid one.
					if(pinfor.getLat() >0 && pinfor.getLng() > 0)
					{
						GeoPoint point = new GeoPoint((int)(pinfor.getLat() * 1E6), (int)(pinfor.getLng() * 1E6));
						szmap.setCenter(point);
						break;
					}
				}
				
				// With zero or one point the zoom is set to 16; with two or more the map's
				// existing zoom is kept.
				if(mPosInfor.size() <2)
				{
					szmap.setZoom(16);
				}
				for(int i=0; i<mPosInfor.size(); i++)
				{
					int resid = R.drawable.biaoji;
					// State 1 selects the alternate icon; every other state keeps the default
					// marker.
					if(mPosInfor.get(i).getState() == 1 )
						resid = R.drawable.icon_gcoding;
					
					Drawable marker = getResources().getDrawable(resid);
					// The drawable needs bounds before the overlay can draw it; this uses its
					// natural size.
					marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
					// One overlay per position; positions without valid coordinates still get an
					// overlay, which simply holds no item.
					mMapView.getOverlays().add(new YixingOverItem(marker, this, mPosInfor.get(i), bundle.getString("QueryType"),bundle.getString("QueryKind")));
				}
			}
			
			// getBoolean returns false when the key is absent, so the location overlay is opt-in.
			if(bundle.getBoolean("Location"))//仅在定位时加上定位图层
			{
				mLocationOverlay = new MyLocationOverlay(this, mMapView);//定位小人图层对象
				mMapView.getOverlays().add(mLocationOverlay);
				mLocationListener = new LocationListener() 
				{

					@Override
					public void onLocationChanged(Location location) 
					{
						
						if (location != null) {
							
							m_lng = location.getLatitude();
							//纬度
							m_lat = location.getLongitude();
							
							//经度
							GeoPoint pt = new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
							mMapView.getController().animateTo(pt);
							
						}
					}
					 @Override
					    public void onProviderDisabled(String provider) {
					    }

					    @Override
					    public void onProviderEnabled(String provider) {

					    }

					    @Override
					    public void onStatusChanged(String provider, int status, Bundle extras) {
					    }
					};

					
			} 
		}
	}
	
	@Override
	protected void onPause() { // 释放两个需要在onPause/onResume响应的定位对象
		// Null unless the intent requested location, so this guard also covers screens without the
		// location layer.
		if (mLocationOverlay != null) {
			mLocationOverlay.disableMyLocation();
			mLocationOverlay.disableCompass();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mLocationOverlay != null) {
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
		}
		super.onResume();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
    	if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) 
    	{
    		int i = getResources().getConfiguration().orientation;
    	} 

        super.onConfigurationChanged(newConfig);
    }  
}
