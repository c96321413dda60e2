/*
 * Holds two strings, the message IDs and a delivery time; each starts empty and is set and read
 * through plain accessors.
 */
package bpower.mobile.lib;

/**
 * 信息标记参数：要标记的信息ID（多个时以';'分隔）及其送达时间，作为Message.obj交给BPGMsgService.markMessage。
 */
public class UpdateMsgObj {
	private String m_sIds = "";				// 信息ID
	private String m_sSongDaShiJian = "";	// 送达时间

	public String getIds() {
		return m_sIds;
	}

	public void setIds(String sIds) {
		m_sIds = sIds;
	}

	public String getSongDaShiJian() {
		return m_sSongDaShiJian;
	}

	public void setSongDaShiJian(String sSongDaShiJian) {
		m_sSongDaShiJian = sSongDaShiJian;
	}
}
