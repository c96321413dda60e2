package bpower.mobile.common;

/**
 * 一次定位结果. 无效的经纬度为 999 (BPowerLocationMonitor.INVALID_LOCATION_VALUE).
 */
public class BPowerGPSInfo {
    /** 纬度 */
    public double Latitude;
    /** 经度 */
    public double Longitude;
    /** 精度 (米) */
    public double Accuracy;
    /** 定位时间 (BPowerSystemParameters.DisplayDateTimeFormat) */
    public String GPSTimeStr;
}
