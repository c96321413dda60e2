/*
 * Holds one polyline read from a binary stream as a point count followed by integer coordinate
 * pairs, and tracks its bounding rectangle. Drawing is skipped unless those bounds meet
 * Bounds.area; otherwise the points are converted through MapTileView.mapRenderer.toScreenPoints
 * and stroked twice to give a white outline.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.IOException;

public class Polyline {
	public PointF[] points;
	public RectF bounds;

	public Polyline() {
	}

	/**
	 * Returns the number of bytes consumed on success. On failure it returns the byte count that
	 * was available before reading began.
	 */
	public int read(DataInputStream is) {
		int length = 0;
		try {
			length = is.available();
			int count = is.readInt();
			// each point takes two 4-byte integers
			if (count < 0 || count > is.available() / 8) {
				// Checking the count against the remaining bytes stops a corrupt count from
				// allocating a huge array.
				throw new IOException("invalid point count: " + count);
			}

			bounds = new RectF();
			bounds.left = Float.MAX_VALUE;
			bounds.top = Float.MAX_VALUE;
			bounds.right = Float.MIN_VALUE;
			bounds.bottom = Float.MIN_VALUE;

			points = new PointF[count];
			for (int i = 0; i < count; i++) {
				points[i] = new PointF();

				// coordinates are stored as integers scaled by 1e6
				int v = is.readInt();
				// For example, a stored 114061600 becomes 114.0616.
				points[i].x = v / (float) 1e6;

				v = is.readInt();
				points[i].y = v / (float) 1e6;

				if (points[i].x > bounds.right)
					bounds.right = points[i].x;

				if (points[i].x < bounds.left)
					bounds.left = points[i].x;

				if (points[i].y < bounds.top)
					bounds.top = points[i].y;

				if (points[i].y > bounds.bottom)
					bounds.bottom = points[i].y;
			}

			return (length - is.available());

		} catch (IOException e) {
			e.printStackTrace();
			// leave an empty polyline whose bounds intersect nothing, so draw skips it
			points = new PointF[0];
			bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
		}

		return length;
	}

	public void draw(Canvas canvas, MapModel mi, Paint p) {
		if (!RectF.intersects(Bounds.area, bounds))
			return;

		float[] pos;
		pos = new float[points.length * 2];
		int[] poi = new int[points.length * 2];
		for (int i = 0; i < points.length; i++) {
			pos[i * 2] = points[i].x;
			pos[i * 2 + 1] = points[i].y;
		}

		// The path reads poi as interleaved x, y pairs, one pair per point, in the same order as
		// pos.
		MapTileView.mapRenderer.toScreenPoints(pos, poi);

		Path path = new Path();
		path.moveTo(poi[0], poi[1]);
		for (int i = 1; i < points.length; i++) {
			path.lineTo(poi[i * 2], poi[i * 2 + 1]);
		}

		// draw a wider white outline first, then the line itself
		int color = p.getColor();
		float width = p.getStrokeWidth();
		p.setColor(0xffffffff);
		p.setStrokeWidth(width + 2);
		canvas.drawPath(path, p);

		// Restoring the color and width leaves the caller's Paint unchanged, which matters because
		// PolylineSet passes one Paint to every line.
		p.setColor(color);
		p.setStrokeWidth(width);

		canvas.drawPath(path, p);
	}
}
