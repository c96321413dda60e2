/*
 * Plain eight-byte double item with type code 5; all encoding lives in BPowerPacketItemDoubleBase.
 */
package bpower.mobile.packet;

public class BPowerPacketItemDouble extends BPowerPacketItemDoubleBase
{
	public BPowerPacketItemDouble(String sName, double fValue)
	{
		super(5, sName);

		setValue(fValue);
	}

	public BPowerPacketItemDouble(String sName)
	{
		super(5, sName);
	}
}
