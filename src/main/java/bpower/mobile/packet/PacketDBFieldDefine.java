/*
 * Holds one field's definition, fixed once built. PacketDatasetExport.newFieldDefine creates these
 * while it reads a dataset stream, and subclasses such as SQLiteDBFieldDefine add derived data
 * like a column type.
 */
package bpower.mobile.packet;

/**
 * 
 * Definition of a dataset field: number, name, label and type (the item type code
 * of its values, e.g. 3 integer, 5 double, 7 date, 256 string, 819 binary)
 *
 */
public class PacketDBFieldDefine
{
	private int m_nFldNum;
	private String m_sFldName;
	private String m_sFldLabel;
	private int m_nFldType;

	public PacketDBFieldDefine(int nFldNum, String sFldName, String sFldLabel, int nFldType)
	{
		m_nFldNum = nFldNum;
		m_sFldName = sFldName;
		m_sFldLabel = sFldLabel;
		m_nFldType = nFldType;
	}

	public int getFldNum()
	{
		return m_nFldNum;
	}

	public String getFldName()
	{
		return m_sFldName;
	}

	public String getFldLabel()
	{
		return m_sFldLabel;
	}

	public int getFldType()
	{
		return m_nFldType;
	}
}
