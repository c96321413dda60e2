package bpower.mobile.packet;

/**
 * 
 * Visitor of a dataset read by MemoryDatasetExport; returning <code>false</code>
 * from beforeWalkStream, onMetaFinish or onRowFinish stops the walk
 *
 */
public interface MemoryDatasetWalk
{
	/**
	 * 
	 * Called before the stream is read
	 */
	public boolean beforeWalkStream(PacketDatasetExport cExport);

	/**
	 * 
	 * Called when the stream has been read (also after an error)
	 */
	public boolean afterWalkStream(PacketDatasetExport cExport);

	/**
	 * 
	 * Called when the field definitions are read (cExport.getDefList())
	 */
	public boolean onMetaFinish(PacketDatasetExport cExport);

	/**
	 * 
	 * Called for each row (cExport.getValList())
	 */
	public boolean onRowFinish(PacketDatasetExport cExport);
}
