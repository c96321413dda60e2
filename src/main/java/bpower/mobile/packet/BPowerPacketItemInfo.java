/*
 * Holds the name, type, size and item of one record, together with the stream it is read from and
 * the bytes left in that stream.
 */
package bpower.mobile.packet;

import bpower.mobile.common.BPowerObject;

import java.io.DataInputStream;

/**
 * 
 * Class allows fast loading of item info from packets
 *
 */
class BPowerPacketItemInfo extends BPowerObject
{
	public String DataName;
	public int DataType;
	public int DataSize;
	public BPowerPacketItemBase Item;

	public DataInputStream Stream;
	public int LeftSize;

	/**
	 * Only the stream and the remaining count are set here; the other fields stay null or 0 until
	 * assigned.
	 */
	BPowerPacketItemInfo(DataInputStream cStm, int nLeft)
	{
		Stream = cStm;
		LeftSize = nLeft;
	}
}
