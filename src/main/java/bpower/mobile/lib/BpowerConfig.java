/*
 * Holds ip, port and imsi strings that are read and written by key name, with keys matched
 * case-insensitively.
 */
package bpower.mobile.lib;

public class BpowerConfig {
	private String ip,port,imsi;
	/**
	 * An unknown key returns ""; a known key that was never set returns null.
	 */
	public String getValue(String skey){
		String sValue = "";
		if("ip".equalsIgnoreCase(skey)){
			sValue = ip;
		}else {
			if("port".equalsIgnoreCase(skey)){
				sValue = port;
			}else {
				if("imsi".equalsIgnoreCase(skey)){
					sValue = imsi;
				}
			}
		}
		return sValue;
	}

	public void setValue(String skey, String svalue) {
		if("ip".equalsIgnoreCase(skey)){
			this.ip = svalue;
		}else {
			if("port".equalsIgnoreCase(skey)){
				this.port = svalue;
			}else {
				if("imsi".equalsIgnoreCase(skey)){
					this.imsi = svalue;
				}
			}
		}
	}
	
}
