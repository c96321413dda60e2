/*
 * Converts a map coordinate at a zoom level into a tile index pair and a fractional offset inside
 * a 256-pixel tile, using a fixed table of resolutions per level. The other helpers return a fixed
 * far point or copy two values into one-element output arrays.
 */
package com.oblerio.android.maps;

import android.graphics.Point;

public class MapGeometry {

	/**
	 * Levels 0 to 9 index the table, and each entry is smaller than the one before it; any other
	 * level returns 0.
	 */
	public static double getResolution(int level) {

		double res[] = { 0.0023794610058302797, 0.0011897305029151398, 0.0005948652514575699,
				0.00023794610058302794, 0.00011897305029151397, 5.9486525145756985e-05, 2.3794610058302794e-05,
				1.1897305029151397e-05, 7.1383830174908385e-06, 3.5691915087454192e-06 };
		if (level >= 0 && level < res.length) {
			return res[level];
		}
		return 0;
	}

	static double getResolutionForLevel(int level) {
		return getResolution(level);
	}

	static Point makeFarPoint(int level) {
		Point p = new Point();
		p.x = 1000000;
		p.y = 1000000;

		return p;
	}

	public static boolean toTileCoordinate(double x, double y, int level, int[] tx,
			double[] pt) {

		boolean introux = true;

		double reso = getResolution(level);
		double earth_radius = 399.999999999;
		double dx = (x - -1 * earth_radius) / reso;
		double dy = (earth_radius - y) / reso;

		int tilesize = 256;

		// tx and pt each need at least two elements. The cast truncates, so a dx of 600 pixels
		// gives tx[0] = 2 and pt[0] = (600 - 512) / 256 = 0.34375.
		tx[0] = (int) (dx / tilesize);
		tx[1] = (int) (dy / tilesize);

		int itx = tx[0] * tilesize;
		int ity = tx[1] * tilesize;

		// offset inside the tile as a fraction of the tile size
		pt[0] = (dx - itx) / tilesize;
		pt[1] = (dy - ity) / tilesize;

		return introux;
	}

	static boolean passCoordinate(double x, double y, double[] outX,
			double[] outY) {

		outX[0] = x;
		outY[0] = y;

		return true;
	}

	static boolean copyCoordinate(double x, double y, double[] outX,
			double[] outY) {

		outX[0] = x;
		outY[0] = y;
		return true;
	}

}
