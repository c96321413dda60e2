/*
 * Holds fixed settings for one geofence: its id, coordinate type, radius type, centre coordinates
 * and lifetime.
 */
package bpower.mobile.client.locTest;

public class Constants 
{
	
	// 地理围栏位置配置信息
    public static final String GEOFENCE_ID = "奎科大厦";					// 地理围栏id
    public static final String GEOFENCE_COORD_TYPE = "gcj02";		// 地理围栏坐标类型
    public static final int GEOFENCE_RADIUS_TYPE = 1;				// 地理围栏范围类型

    public static final double GEOFENCE_LATITUDE = 40.04173;				// 地理围栏纬度坐标
    public static final double GEOFENCE_LONGTITUDE = 116.30677;			// 地理围栏经度坐标
    
    /**
     * 3600000 ms is one hour, so this is 36,000,000 ms, ten hours; the product still fits in an
     * int.
     */
    public static final long GEOFENCE_EXPIRATION = 3600000*10;	
    // 地理围栏有效期，单位为毫秒

}
