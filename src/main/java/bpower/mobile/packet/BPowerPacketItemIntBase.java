/*
 * Lets callers read any integer item (byte, short, int, long, DWORD) as an int through
 * getIntValue, with wider values narrowed.
 */
package bpower.mobile.packet;

/**
 * 
 * Base class for integer values
 *
 */
public abstract class BPowerPacketItemIntBase extends BPowerPacketItemBase
{
	abstract public int getIntValue();

	public BPowerPacketItemIntBase(int eType, String sName, int nSize)
	{
		super(eType, sName, nSize);
	}
}
