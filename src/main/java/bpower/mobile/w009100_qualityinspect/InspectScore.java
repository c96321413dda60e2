/*
 * Holds one element's score value and content plus cellid, lac, mnc, lat and lng.
 */
package bpower.mobile.w009100_qualityinspect;

public class InspectScore {
public String id="";//要素ID
public String value="";//要素评分值
public String content="";//要素评分内容
public int cellid;
public int lac;
public int mnc;
public double lat;
public double lng;
}
