/*
 * Holds one map feature, with its id, server index and polylines as read from the binary data, and
 * draws it in a colour chosen by its congestion style.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

public class Features
{
	static int DEFAULT_STYLE = 2;
	// Feature
	public static class Feature
	{
		static int ORANGE= Color.rgb(255, 159, 26); 
		public int serverIndex;
		public int id;
		public int style = DEFAULT_STYLE;
		public String name;
		public String title;
		public PolylineSet polylines;
	
		/**
		 * Reads id and serverIndex, skips 4 bytes, then reads the polylines. style resets to
		 * DEFAULT_STYLE until Bounds applies server data. Returns the bytes consumed.
		 */
		public int read(DataInputStream is)
		{
			int t0 = 0, t1 = 0;
			int count = 0;
			try {
				count = t0 = is.available();
				id = is.readInt();
				serverIndex = is.readInt();
				is.skipBytes(4);
				style = DEFAULT_STYLE;
				polylines = new PolylineSet();
				polylines.read(is);
				t1 = is.available();
				count = t0 - t1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return count;
		}
		/**
		 * drawAll gives a white 6-pixel outline. Otherwise style 0 is red, 1 orange, 2 green and
		 * anything else gray, all at 4 pixels.
		 */
		public void draw(Canvas canvas, MapModel model, Paint paint, boolean drawAll)
		{
			if (polylines != null) {
				if (drawAll) {
					paint.setStrokeWidth(6.0F);
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.STROKE);
				} else {
					switch(style){
					case 0:
						paint.setColor(Color.RED);
						break;
					case 1:
						paint.setColor(ORANGE);
						break;
					case 2:
						paint.setColor(Color.GREEN);
						break;
					default:
						paint.setColor(Color.GRAY);
					}
					paint.setStrokeWidth(4.0F);
					paint.setStyle(Paint.Style.STROKE);
				}
				polylines.draw(canvas, model, paint);
			}
		}
	
		public void clear()
		{
			if (polylines != null) {
				polylines.clear();
				polylines = null;
			}
			name = null;
			title = null;
		}
	};
};
