package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * A layer of items drawn with one marker. The subclass fills its items and then calls populate();
 * a tap on a marker's bounds calls onTap(index) for the top-most item under it.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker)
	{
		mDefaultMarker = defaultMarker;
	}

	/**
	 * Anchors the marker's bottom centre on the item's point.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon)
	{
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			mItems.add(createItem(i));
	}

	public final Item getItem(int position)
	{
		return mItems.get(position);
	}

	/** The focused item is drawn like the others. */
	public void setFocus(Item item)
	{
	}

	protected boolean onTap(int index)
	{
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (shadow || mDefaultMarker == null)
			return;
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--)
		{
			projection.toPixels(mItems.get(i).getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint tap, MapView mapView)
	{
		if (mDefaultMarker == null)
			return false;
		Projection projection = mapView.getProjection();
		Point t = projection.toPixels(tap, null);
		Point p = new Point();
		Rect bounds = mDefaultMarker.getBounds();
		for (int i = 0; i < mItems.size(); i++)
		{
			projection.toPixels(mItems.get(i).getPoint(), p);
			if (bounds.contains(t.x - p.x, t.y - p.y))
				return onTap(i);
		}
		return false;
	}
}
