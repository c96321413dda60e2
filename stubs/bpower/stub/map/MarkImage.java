// Stand-in for the static map image service (the Baidu static map images of PublicTools.getMarkImageBaiduByLngLat), which can't be had.
package bpower.stub.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Locale;

/**
 * Stand-in for the static map image service: a plain map sheet of w x h pixels centred on the
 * position at the zoom (Web Mercator, 256-pixel tiles): tile grid, a marker with its label for
 * each point, and the centre's coordinates. There is no base map drawn.
 */
public class MarkImage {

	/** World pixel coordinates {x, y} of a position at the zoom (Web Mercator). */
	private static double[] worldPixel(double dLng, double dLat, int nZoom) {
		double dSize = 256.0 * Math.pow(2, nZoom);
		double dSin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, dLat))));
		double x = (dLng + 180) / 360 * dSize;
		double y = (0.5 - Math.log((1 + dSin) / (1 - dSin)) / (4 * Math.PI)) * dSize;
		return new double[] { x, y };
	}

	public static Bitmap draw(double dLng, double dLat, int nZoom, int w, int h, double[][] pts, String[] labels) {
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(bmp);
		cv.drawColor(Color.rgb(242, 239, 233));
		double[] c = worldPixel(dLng, dLat, nZoom);
		double x0 = c[0] - w / 2.0, y0 = c[1] - h / 2.0;
		Paint grid = new Paint();
		grid.setColor(Color.rgb(210, 205, 195));
		for (double gx = Math.ceil(x0 / 256) * 256; gx < x0 + w; gx += 256) {
			cv.drawLine((float) (gx - x0), 0, (float) (gx - x0), h, grid);
		}
		for (double gy = Math.ceil(y0 / 256) * 256; gy < y0 + h; gy += 256) {
			cv.drawLine(0, (float) (gy - y0), w, (float) (gy - y0), grid);
		}
		Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		text.setColor(Color.BLACK);
		text.setTextSize(24);
		for (int i = 0; i < pts.length; i++) {
			double[] p = worldPixel(pts[i][0], pts[i][1], nZoom);
			float px = (float) (p[0] - x0), py = (float) (p[1] - y0);
			mark.setColor(Color.WHITE);
			cv.drawCircle(px, py, 11, mark);
			mark.setColor(Color.RED);
			cv.drawCircle(px, py, 8, mark);
			if (labels[i] != null) {
				cv.drawText(labels[i], px + 14, py + 8, text);
			}
		}
		text.setTextSize(18);
		cv.drawText(String.format(Locale.US, "%.6f, %.6f  z%d", dLng, dLat, nZoom), 8, h - 8, text);
		return bmp;
	}
}
