/*
 * Reads a count and then that many polylines from one stream, and draws them or drops them as a
 * group.
 */
package com.oblerio.android.maps;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;

public class PolylineSet {
	public Polyline[] polylines;

	public PolylineSet() {

	}

	public int read(DataInputStream is) {
		int length = 0;
		try {
			length = is.available();
			int count = is.readInt();
			// each polyline starts with a 4-byte point count
			if (count < 0 || count > is.available() / 4) {
				// When this throws, polylines keeps whatever it held before.
				throw new IOException("invalid polyline count: " + count);
			}

			polylines = new Polyline[count];
			for (int i = 0; i < count; i++) {
				polylines[i] = new Polyline();
				// A polyline that fails catches its own error and comes back empty, so the loop
				// goes on reading from wherever the stream stopped.
				polylines[i].read(is);
			}
			return (length - is.available());

		} catch (IOException e) {
			e.printStackTrace();
		}
		return length;
	}

	public void draw(Canvas canvas, MapModel mi, Paint p) {
		if (polylines != null) {
			for (int i = 0; i < polylines.length; i++) {
				if (polylines[i] != null) {
					polylines[i].draw(canvas, mi, p);
				}
			}
		}
	}

	public void clear() {
		polylines = null;
	}
}
