/*
 * Passes each stage of a PacketDatasetExport walk to the MemoryDatasetWalk given at construction,
 * handing over itself so the visitor can read getDefList and getValList. A false from the visitor
 * stops the walk.
 */
package bpower.mobile.packet;

/**
 * 
 * Dataset export that hands each row to a MemoryDatasetWalk visitor
 *
 */
public class MemoryDatasetExport extends PacketDatasetExport
{
	private MemoryDatasetWalk m_iWalk;

	public MemoryDatasetExport(BPowerPacket cPkt, MemoryDatasetWalk iWalk)
	{
		super(cPkt);
		m_iWalk = iWalk;
	}

	@Override
	protected boolean beforeWalk()
	{
		return m_iWalk.beforeWalkStream(this);
	}

	@Override
	protected boolean onMeta()
	{
		return m_iWalk.onMetaFinish(this);
	}

	@Override
	protected boolean onRow()
	{
		return m_iWalk.onRowFinish(this);
	}

	@Override
	protected void afterWalk(boolean bSucc)
	{
		m_iWalk.afterWalkStream(this);
	}
}
