/*
 * An overlay that holds at most one map item, built from a single position record, and a blue
 * title drawn beside it. Its tap handling depends on the query kind. For the kinds 清单 and 位置 it
 * starts a query screen with the item's snippet, reformatted for each kind. For any other kind it
 * shows the snippet in a toast. The item named 当前位置 ignores taps.
 */
package bpower.mobile.client.yixingmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import bpower.mobile.lib.PoistionInfor;

import com.oblerio.android.maps.GeoPoint;
import com.oblerio.android.maps.ItemizedOverlay;
import com.oblerio.android.maps.MapView;
import com.oblerio.android.maps.OverlayItem;
import com.oblerio.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class YixingOverItem extends ItemizedOverlay<OverlayItem> 
{

	private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	private Drawable marker;
	private Context mContext;
	private String mQueryType;
	private String mQueryKind;
	//用given drawable to构建一个新的overlay物体
	public YixingOverItem(Drawable marker, Context context, PoistionInfor pinfor, String sparam , String kind) 
	{
		// Anchors the marker so its bottom centre sits on the coordinate.
		super(boundCenterBottom(marker));//自动设置成为居于底部居中的位置
		this.marker = marker;
		mContext = context;
		// Non-positive coordinates leave the list empty, so the overlay draws and reports nothing.
		if(pinfor.getLat() > 0 && pinfor.getLng() > 0)
		{
			GeoPoint point = new GeoPoint((int)(pinfor.getLat() * 1E6), (int)(pinfor.getLng() * 1E6));
			mGeoList.add(new OverlayItem(point, pinfor.getTitle(), pinfor.getMsg()));
		}
		mQueryType = sparam;//查询类型
		mQueryKind = kind;//查询种类
		
		// Must run after the list is filled; it reads size() and createItem() to build the
		// overlay's items.
		populate();
	}
	
	public void setQueryType(String sparam)
	{
		this.mQueryType = sparam;
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) 
	{
		Projection projection = mapView.getProjection();
		for (int index = size() - 1; index >= 0; index--) 
		{ //iterate over items so lower items appear to be in front of upper ones
			OverlayItem overLayItem = getItem(index);
			
			String title = overLayItem.getTitle();
			//转换经纬度到point对象中
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			Paint paintText = new Paint();
			paintText.setColor(Color.BLUE);
			paintText.setTextSize(15);
			// The text starts 30 pixels left of the point, on the marker's baseline.
			canvas.drawText(title,   point.x - 30, point.y, paintText);
		}
		// Markers are drawn after the titles, so a marker covers any text it overlaps.
		super.draw(canvas, mapView, shadow);
		//Adjust center bound if map zoom changes
		if (marker != null)
				boundCenterBottom(marker);
		
	}
	
	@Override
	protected OverlayItem createItem(int i) 
	{
		return mGeoList.get(i);
	}
	@Override
	public int size()
	{return mGeoList.size();}
	
	@Override 
	protected boolean onTap(int i) 
	{ 
		// Calling equals on the literal avoids a null pointer exception when the title is null.
		if("当前位置".equals(mGeoList.get(i).getTitle()))
		{
			
		}
	else
	{
		//判断为查询类型
		if("清单".equals(mQueryKind) || "位置".equals(mQueryKind)  )
		{
			this.setFocus(mGeoList.get(i));
			Intent intentZhiFaChaXun = new Intent("bpower.mobile.app.CHAXUN", Uri.parse("chaxun://gpscall"));
			intentZhiFaChaXun.putExtra("QueryType", mQueryType);
			if("清单".equals(mQueryKind))
			{
				// Joins snippet lines with semicolons, e.g. "A\r\nB" becomes "A;B".
				intentZhiFaChaXun.putExtra("sVehList", mGeoList.get(i).getSnippet().replaceAll("\r\n", ";"));
			}
			else if("位置".equals(mQueryKind))
			{
				// Sends the lines as an array instead, e.g. "A\r\nB" becomes {"A","B"}.
				intentZhiFaChaXun.putExtra("arrayContent", mGeoList.get(i).getSnippet().split("\r\n"));
				
			}
			
			mContext.startActivity(intentZhiFaChaXun);
		}
		else
		{
			Toast.makeText(mContext, mGeoList.get(i).getSnippet(), Toast.LENGTH_LONG).show();
		}
	}
	
	// Returning true marks every tap on an item as handled, including the ignored current-position
	// item.
	return true; 
	} 
	
	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) 
	{
		return super.onTap(arg0, arg1);
	}
	}
