/*
 * Holds one hint entry's time and two hint lines, each starting as an empty string.
 */
package bpower.mobile.app.gpsq;

public class HintsInfor
{
	// 提示信息
	public String sHint1;
	public String sHint2;
	public String sTime;
	
	public HintsInfor()
	{
		sHint1 = "";
		sHint2 = "";
		sTime = "";
	}
}
