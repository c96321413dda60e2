/*
 * Plain data holder for one menu or function entry: each field has a getter and a setter and
 * nothing is checked or converted. BPowerAuthList looks entries up by comparing getItemNum and
 * getItemName with equalsIgnoreCase. Entries placed in such a list therefore need a non-null
 * number and name.
 */
package bpower.mobile.kernel;

import bpower.mobile.common.BPowerObject;

/**
 * Mobile Authentication manage Item
 *
 */
public final class BPowerAuthItem extends BPowerObject
{
	
	//Variable
	private	String	m_sItemNum;		//Item Number
	/**
	 * Matched without regard to case by BPowerAuthList.findItemByName; a null value here would
	 * make that search throw.
	 */
	private	String	m_sItemName;	//Item Name
	private	String	m_sType;		//Type
	private String  m_sOwner;		//Owner
	private String  m_sFileName;
	private String  m_sParams;
	private String  m_sFolder;
	/**
	 * Kept as a raw string; nothing in this class parses it.
	 */
	private String  m_sExecTime;
	private String  m_sIcon;
	private String  m_sIconFlag;
	/**
	 * A primitive int, so it reads 0 until setFlags is called.
	 */
	private int     m_nFlags;
	private String 	m_sStatus;
	/**
	 * An Integer, so getLevel returns null until setLevel is called.
	 */
	private Integer m_nLevel;
	
	//Method
	
	public String getItemNum()
	{
		return m_sItemNum;
	}
	
	public void setItemNum(String sItemNum)
	{
		m_sItemNum = sItemNum;
	}
	
	public String getItemName()
	{
		return m_sItemName;
	}
	
	public void setItemName(String sItemName)
	{
		m_sItemName = sItemName;
	}
	
	public String getType()
	{
		return m_sType;
	}
	
	public void setType(String sType)
	{
		m_sType = sType;
	}
	
	public String getOwner()
    {
	    return m_sOwner;
    }

	public void setOwner(String sOwner)
    {
	    m_sOwner = sOwner;
    }
	
	public String getFileName()
	{
		return m_sFileName;
	}

	public void setFileName(String sFileName)
	{
		m_sFileName = sFileName;
	}
	
	public String getParams()
	{
		return m_sParams;
	}

	public void setParams(String sParams)
	{
		m_sParams = sParams;
	}

	public String getFolder()
	{
		return m_sFolder;
	}

	public void setFolder(String sFolder)
	{
		m_sFolder = sFolder;
	}

	public String getExecTime()
	{
		return m_sExecTime;
	}

	public void setExecTime(String sExecTime)
	{
		m_sExecTime = sExecTime;
	}

	public String getIcon()
	{
		return m_sIcon;
	}

	public void setIcon(String sIcon)
	{
		m_sIcon = sIcon;
	}

	public String getIconFlag()
	{
		return m_sIconFlag;
	}

	public void setIconFlag(String sIconFlag)
	{
		m_sIconFlag = sIconFlag;
	}
	
	/**
	 * getFlags
	 * @return
	 */
	public int getFlags()
	{
		return m_nFlags;
	}
	
	/**
	 * setFlags
	 * @param nFlags
	 */
	public void setFlags(int nFlags)
	{
		m_nFlags = nFlags;
	}
	
	/**
	 * setLevel
	 * @param nLevel
	 */
	public void setLevel(Integer nLevel)
	{
		// Stores the caller's value as given, null included.
		m_nLevel = nLevel;
	}
	
	/**
	 * getLevel
	 * @return
	 */
	public Integer getLevel()
	{
		return m_nLevel;
	}

	/**
	 * setStatus
	 * @param sStatus
	 */
	public void setStatus(String sStatus)
	{
		m_sStatus = sStatus;
	}
	
	/**
	 * getStatus
	 * @return
	 */
	public String getStatus()
	{
		return m_sStatus;
	}
	
}//end of Class BPowerAuthItem
