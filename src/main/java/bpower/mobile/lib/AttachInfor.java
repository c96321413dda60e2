/*
 * Serializable attachment record whose constructor stamps it with the device's current position
 * and cell. A GPS fix is formatted to five decimals, so 31.2304167 becomes "31.23042", and the
 * cell's Mnc, Lac and Cid become text. Any value that is unavailable stays "0", and path, name,
 * type, time and URL are left for the caller.
 */
package bpower.mobile.lib;

import bpower.mobile.common.BPowerCellItem;
import bpower.mobile.common.BPowerGPSInfo;

import java.io.Serializable;

public class AttachInfor implements Serializable{
	
	private static final long	serialVersionUID	= -6682099278430536250L;
	
	public String sFilePath = "";
	public String sFileName = "";
	public String sFileType = "";
	public String Lat = "0";
	public String Lng = "0";
	public String Mnc = "0";
	public String Lac = "0";
	public String Cid = "0";
	public String Time = "";
	public String URL = "";
	
	public AttachInfor(){
		BPowerGPSInfo cGPSInfo = new BPowerGPSInfo();
		if (ClientKernel.getMobile().getGPSInfo(cGPSInfo)) {
			Lat = String.format("%.5f", cGPSInfo.Latitude);
			Lng = String.format("%.5f", cGPSInfo.Longitude);
		}
		
		BPowerCellItem cCell = new BPowerCellItem();
		if (ClientKernel.getMobile().getCurrentCell(cCell)) {
			Mnc = String.valueOf(cCell.Mnc);
			Lac = String.valueOf(cCell.Lac);
			Cid = String.valueOf(cCell.Cid);
		}
	}
	
}
