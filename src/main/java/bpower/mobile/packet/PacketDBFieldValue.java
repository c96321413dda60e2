/*
 * Pairs one value item from a dataset row with its field definition. PacketDatasetExport creates
 * one per field per row. A null item stands for NULL, which asString passes on as null instead of
 * text.
 */
package bpower.mobile.packet;

/**
 * 
 * Value of one field in the current row of a dataset
 *
 */
public class PacketDBFieldValue
{
	private PacketDBFieldDefine m_cDef;
	private BPowerPacketItemBase m_cItem;

	/**
	 * 
	 * @param cItem the value; <code>null</code> for NULL
	 */
	public PacketDBFieldValue(PacketDBFieldDefine cDef, BPowerPacketItemBase cItem)
	{
		m_cDef = cDef;
		m_cItem = cItem;
	}

	public PacketDBFieldDefine getFldDefine()
	{
		return m_cDef;
	}

	/**
	 * 
	 * Returns the value item, or <code>null</code> for NULL
	 */
	public BPowerPacketItemBase getItem()
	{
		return m_cItem;
	}

	/**
	 * 
	 * Returns the value as text, or <code>null</code> for NULL
	 */
	public String asString()
	{
		return (m_cItem == null) ? null : m_cItem.asString();
	}
}
