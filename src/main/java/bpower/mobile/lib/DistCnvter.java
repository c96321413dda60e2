/*
 * Converts two longitude/latitude points in degrees into an approximate distance in metres by
 * projecting them onto a flat plane.
 */
package bpower.mobile.lib;

/**  
 * 将经纬度换算成距离
 */
public class DistCnvter {
	private static final double PI = 3.1415926535897931;
	private static final double R = 6371229.00;
	public static final double LNGLATDIST=0.002248;

	/**
	 * 返回两个坐标点之间的距离
	 * @return	单位（米）
	 */
	public static double getDistance(double longt1, double lat1, double longt2, double lat2) {
		double x, y, distance;
		// One degree spans about 111,199 m here, and east-west spacing shrinks by the cosine of
		// the mean latitude; e.g. 0.001 degrees of latitude gives about 111.2 m.
		x = (longt2 - longt1) * PI * R * Math.cos(((lat1 + lat2) / 2) * PI / 180) / 180;
		y = (lat2 - lat1) * PI * R / 180;
		distance = Math.hypot(x, y);
		return distance;
	}

}
