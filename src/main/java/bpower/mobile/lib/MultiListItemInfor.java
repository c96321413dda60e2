/*
 * Holds one main list entry with its check flag, plus sub-item labels and a parallel array of
 * sub-item check flags. The arrays are kept and returned as the same references, so changes
 * through any holder are shared.
 */
package bpower.mobile.lib;

public class MultiListItemInfor
{
	private String[] m_aryitems = null;
	private String m_mainitem = null;
	private boolean[] m_chkitems = null;
	private boolean m_bcheck = false;
	public MultiListItemInfor(String mainitem,String[]items,boolean bcheck,boolean[]chkitems)
	{
		m_aryitems=items;
		m_mainitem = mainitem;
		m_chkitems=chkitems;
		m_bcheck = bcheck;
	}
	public String[] getSubListItem()
	{
		return m_aryitems;
	}
	public String getMainItem()
	{
		return m_mainitem;
	}
	public boolean[] getSubCheckListItem()
	{
		return m_chkitems;
	}
	/**
	 * index must fall inside the check array given to the constructor; a null or shorter array
	 * throws.
	 */
	public void setetSubCheckListItem(int index,boolean value)
	{
		m_chkitems[index]=value;
	}
	public boolean isMainCheck()
	{
		return m_bcheck;
	}
	public void setMainCheck(boolean value)
	{
		m_bcheck=value;
	}
}
