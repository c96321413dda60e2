package com.oblerio.android.maps;

/**
 * 叠加层中的一个标注点
 */
public class OverlayItem
{
	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet)
	{
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint()
	{
		return mPoint;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getSnippet()
	{
		return mSnippet;
	}
}
